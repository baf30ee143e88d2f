package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client mode tab of the studio (schedule, enrollments, appointments or a web page).
 */
public class MBOTab implements Serializable {

    /**
     * Keep this value when fields change; a different value makes stored sessions unreadable.
     */
    private static final long serialVersionUID = 8801740741432061380L;

    private Integer tabID;
    private String name;
    /**
     * Primitive, so an unset order is 0 and sorts alongside any tab given 0.
     */
    private int sortOrder;
    /**
     * These three flags may be null when unset; their getters turn null into false.
     */
    private Boolean isReservation;
    private Boolean isEnrollment;
    private Boolean isAppointment;
    private String programIDs;
    private String data;

    public MBOTab() {
    }

    /**
     * A copy of the given tab, so the copy can be changed without changing the original.
     */
    public MBOTab(MBOTab tab) {
        // Strings and boxed values cannot be changed in place, so sharing them does not tie the
        // copy to the original. A field added to the class must be copied here too, or copies lose
        // it.
        this.tabID = tab.tabID;
        this.name = tab.name;
        this.sortOrder = tab.sortOrder;
        this.isReservation = tab.isReservation;
        this.isEnrollment = tab.isEnrollment;
        this.isAppointment = tab.isAppointment;
        this.programIDs = tab.programIDs;
        this.data = tab.data;
    }

    public Integer getTabID() {
        return tabID;
    }

    public void setTabID(Integer tabID) {
        this.tabID = tabID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * A flag that was never set reads as false.
     */
    public Boolean getIsReservation() {
        // Never returns null, so callers can unbox it without a check.
        return isReservation != null ? isReservation : Boolean.FALSE;
    }

    public void setIsReservation(Boolean isReservation) {
        this.isReservation = isReservation;
    }

    /**
     * A flag that was never set reads as false.
     */
    public Boolean getIsEnrollment() {
        return isEnrollment != null ? isEnrollment : Boolean.FALSE;
    }

    public void setIsEnrollment(Boolean isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    /**
     * A flag that was never set reads as false.
     */
    public Boolean getIsAppointment() {
        return isAppointment != null ? isAppointment : Boolean.FALSE;
    }

    public void setIsAppointment(Boolean isAppointment) {
        this.isAppointment = isAppointment;
    }

    public String getProgramIDs() {
        return programIDs;
    }

    public void setProgramIDs(String programIDs) {
        this.programIDs = programIDs;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
