package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * Body of the appointment search: time span (API date format), staff, location and session type.
 */
public class AppointmentSearchDefinition {

    /**
     * start and end are kept as text so they reach the server exactly as formatted.
     */
    private String start;
    private String end;
    /**
     * Ids that are never set stay 0, since int fields default to zero.
     */
    private int staffId;
    private int locationId;
    private int sessionTypeId;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setSessionTypeId(int sessionTypeId) {
        this.sessionTypeId = sessionTypeId;
    }
}
