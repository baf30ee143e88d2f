/*
 * Holds one client booking and lets it cross Android component boundaries as a Parcel or through
 * Java serialization. writeToParcel and the Parcel constructor share one order of twelve values,
 * so both must change together. Identity is the id alone for equals and hashCode. isVisitTimeTBD
 * derives a not-yet-fixed time from the start and end being the same instant.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's booking of a class (ClassID set) or an appointment (AppointmentID set).
 */
public class Visit implements Parcelable, Serializable {

    private static final long serialVersionUID = -5804623117466301474L;

    private Long id;
    private Integer classID;
    private Long appointmentID;
    private Date startDateTime;
    private Date endDateTime;
    private String name;
    private Staff staff;
    private Location location;
    private Client client;
    /**
     * Boxed Booleans keep an unknown state as null, apart from false. writeValue and readValue
     * carry that null across a Parcel, but unboxing a null flag into a boolean throws.
     */
    private Boolean signedIn;
    private Boolean lateCancelled;
    private Boolean confirmed;

    public Visit() {
    }

    /**
     * Equal start and end instants mark a time still to be determined.
     */
    public boolean isVisitTimeTBD() {
        // Example: start and end both at 10:00 on the same day give true. A null start gives false
        // whatever the end, and a set start with a null end also gives false because
        // Date.equals(null) is false.
        return startDateTime != null && startDateTime.equals(endDateTime);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public Long getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(Long appointmentID) {
        this.appointmentID = appointmentID;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Boolean getSignedIn() {
        return signedIn;
    }

    public void setSignedIn(Boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Boolean getLateCancelled() {
        return lateCancelled;
    }

    public void setLateCancelled(Boolean lateCancelled) {
        this.lateCancelled = lateCancelled;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Two visits are the same if their ids are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Gives false for null and other types. An instance of a subclass can still compare equal.
        if (!(o instanceof Visit)) {
            return false;
        }
        Long otherId = ((Visit) o).id;
        // Visits without an id all equal each other and all hash to 0. In a HashSet, only one of
        // them is kept.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Omits the end time, staff, location, client and the other two flags. Two visits that
        // differ only in those fields therefore print alike.
        return "Visit [id=" + id + ", classID=" + classID + ", appointmentID=" + appointmentID + ", name=" + name
                + ", startDateTime=" + startDateTime + ", signedIn=" + signedIn + "]";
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
        // The id, class id and appointment id go through writeValue so that nulls survive. Each
        // has a matching readValue with the same boxed type in the constructor.
        dest.writeValue(this.id);
        dest.writeValue(this.classID);
        dest.writeValue(this.appointmentID);
        // Dates go as epoch milliseconds with -1 for null, which the constructor maps back. A date
        // exactly one millisecond before the epoch would read back as null too.
        dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
        dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
        dest.writeString(this.name);
        // writeSerializable needs the staff, location and client, and everything they hold, to be
        // Serializable. Otherwise writing fails at runtime.
        dest.writeSerializable(this.staff);
        dest.writeSerializable(this.location);
        dest.writeSerializable(this.client);
        dest.writeValue(this.signedIn);
        dest.writeValue(this.lateCancelled);
        dest.writeValue(this.confirmed);
    }

    protected Visit(Parcel in) {
        // Each read must match the write above in position and type. A mismatch reads the wrong
        // bytes or throws a ClassCastException on the cast.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.classID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.appointmentID = (Long) in.readValue(Long.class.getClassLoader());
        long tmpStartDateTime = in.readLong();
        this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        this.name = in.readString();
        this.staff = (Staff) in.readSerializable();
        this.location = (Location) in.readSerializable();
        this.client = (Client) in.readSerializable();
        // The three flags are read last, in the order signedIn, lateCancelled, confirmed, matching
        // the last three writeValue calls.
        this.signedIn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.lateCancelled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel source) {
            return new Visit(source);
        }

        @Override
        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };
}
