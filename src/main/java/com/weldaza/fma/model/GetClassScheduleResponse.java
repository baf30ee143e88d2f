/*
 * Base SOAP result carrying one ClassSchedule; the field stays null until its setter fills it.
 */
package com.weldaza.fma.model;

public class GetClassScheduleResponse extends BaseMindBodyResponse {

    private ClassSchedule classSchedule;

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }
}
