/*
 * Models one appointment slot and lets it cross Android component boundaries as a Parcel or
 * through Java serialization. writeToParcel and the Parcel constructor share a fixed field order:
 * id, staff, session type, three timestamps, location. Staff, session type and location travel
 * through Java serialization inside the Parcel. Each date travels as its epoch milliseconds, with
 * -1 standing for null.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A bookable appointment slot of one staff member for one session type.
 */
public class ScheduleItem implements Parcelable, Serializable {

    private static final long serialVersionUID = -4052207262624612418L;

    private Integer id;
    private Staff staff;
    private SessionType sessionType;
    private Date startDateTime;
    private Date endDateTime;
    private Date bookableEndDateTime;
    private Location location;

    public ScheduleItem() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getBookableEndDateTime() {
        return bookableEndDateTime;
    }

    public void setBookableEndDateTime(Date bookableEndDateTime) {
        this.bookableEndDateTime = bookableEndDateTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the trip and readValue
        // returns null for it.
        dest.writeValue(this.id);
        // writeSerializable needs the object and everything it holds to be Serializable. That
        // applies to the staff, the session type and the location written below.
        dest.writeSerializable(this.staff);
        dest.writeSerializable(this.sessionType);
        // A null date is written as -1, which the constructor turns back into null. A real date
        // exactly one millisecond before the epoch would also read back as null.
        dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
        dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
        dest.writeLong(this.bookableEndDateTime != null ? this.bookableEndDateTime.getTime() : -1);
        dest.writeSerializable(this.location);
    }

    protected ScheduleItem(Parcel in) {
        // Passing Integer's class loader lets readValue rebuild the boxed value. Each cast must
        // match the type written at the same position, or it throws a ClassCastException.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.staff = (Staff) in.readSerializable();
        this.sessionType = (SessionType) in.readSerializable();
        long tmpStartDateTime = in.readLong();
        // The -1 check undoes the null marking done in writeToParcel. Any other value becomes a
        // new Date at that instant.
        this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        long tmpBookableEndDateTime = in.readLong();
        this.bookableEndDateTime = tmpBookableEndDateTime == -1 ? null : new Date(tmpBookableEndDateTime);
        this.location = (Location) in.readSerializable();
    }

    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel source) {
            return new ScheduleItem(source);
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
