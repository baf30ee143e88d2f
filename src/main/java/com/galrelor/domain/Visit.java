/*
 * Holds one class booking of the member with its class name and its start and end times as text.
 */
package com.galrelor.domain;

/**
 * The member's booking of a class: siteVisitId is the site's own visit number, used to cancel it.
 */
public class Visit {

    /**
     * Boxed so the id can stay null; siteVisitId is a primitive and reads 0 until assigned.
     */
    private Integer id;
    private long siteVisitId;
    private boolean signedIn;
    private String className;
    private String startTimeString;
    private String endTimeString;

    public void setId(Integer id) {
        this.id = id;
    }

    public long getSiteVisitId() {
        return siteVisitId;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }
}
