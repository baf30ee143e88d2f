package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client mode tab of the studio (schedule, enrollments, appointments or a web page).
 */
public class MBOTab implements Serializable {

    private static final long serialVersionUID = 8801740741432061380L;

    private Integer tabID;
    private String name;
    private int sortOrder;
    private Boolean isReservation;
    private Boolean isEnrollment;
    private Boolean isAppointment;
    private String programIDs;
    private String data;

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

    public Boolean getIsReservation() {
        return isReservation;
    }

    public void setIsReservation(Boolean isReservation) {
        this.isReservation = isReservation;
    }

    public Boolean getIsEnrollment() {
        return isEnrollment;
    }

    public void setIsEnrollment(Boolean isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    public Boolean getIsAppointment() {
        return isAppointment;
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
