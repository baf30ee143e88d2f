/*
 * Describes one attended class or appointment that can be reviewed. It is compared and hashed by
 * every field, including the end date, which has no getter and serves only in equality and
 * hashing. Two instances built from the same values therefore count as the same event.
 */
package com.weldaza.fma.model.views;

import java.util.Date;

/**
 * A class or appointment the user attended and may review: what it was, whose it was, at which
 * master location, and when it ended. Equal events hash alike, so a cancel finds the alarm its
 * schedule set.
 */
public class ReviewEvent {

    public enum ReviewEventType {
        CLASS,
        APPOINTMENT
    }

    private int eventId;
    private int userId;
    private int masterLocationId;
    private String locationName;
    private Date date;
    private ReviewEventType type;

    public ReviewEvent(int eventId, int userId, int masterLocationId, String locationName, Date date, ReviewEventType type) {
        this.eventId = eventId;
        this.userId = userId;
        this.masterLocationId = masterLocationId;
        this.locationName = locationName;
        this.date = date;
        this.type = type;
    }

    public int getEventId() {
        return eventId;
    }

    public int getUserId() {
        return userId;
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public ReviewEventType getType() {
        return type;
    }

    /**
     * A null argument or any non-ReviewEvent returns false. Because the check uses instanceof, a
     * subclass instance can still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReviewEvent)) {
            return false;
        }
        ReviewEvent other = (ReviewEvent) o;
        // All six fields must match, and the nulls in locationName and date are compared safely.
        // Events that differ only in end time are different events.
        return eventId == other.eventId && userId == other.userId && masterLocationId == other.masterLocationId
                && (locationName == null ? other.locationName == null : locationName.equals(other.locationName))
                && (date == null ? other.date == null : date.equals(other.date)) && type == other.type;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier fold. For example, eventId 7 and userId 3 give 7 × 31 +
        // 3 = 220 before masterLocationId is folded in.
        int result = eventId;
        result = 31 * result + userId;
        result = 31 * result + masterLocationId;
        result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        // The type adds its name's hash, not the enum's identity hash. That keeps the value the
        // same in every run of the process.
        result = 31 * result + (type != null ? type.name().hashCode() : 0);
        return result;
    }
}
