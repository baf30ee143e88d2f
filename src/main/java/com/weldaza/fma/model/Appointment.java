/*
 * Models one appointment as the server returns it: the action outcome, start and end times, flags,
 * the related program, session type, location, staff and client, and server messages. It can be
 * passed between Android components either as a Parcelable, written and read field by field in a
 * fixed order, or as a Serializable. The isAction methods compare the action string with fixed
 * server names, so callers such as the response classes can test the outcome without string
 * literals.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Appointment implements Parcelable, Serializable {

    /**
     * Fixed version stamp for Java serialization, so serialized copies stay readable across builds
     * as long as the field layout remains compatible.
     */
    private static final long serialVersionUID = 6998263735264050487L;

    /**
     * Actions names in server response
     */
    protected static final String ACTION_BOOKED = "Booked";

    protected static final String ACTION_FAILED = "Failed";

    protected static final String ACTION_NONE = "None";

    protected static final String ACTION_UPDATED = "Updated";

    /**
     * Raw action outcome text from the server, compared with the ACTION_ constants.
     */
    private String action;

    private Long AppointmentID;

    private String status;

    private Date startDateTime;

    private Date endDateTime;

    private String Notes;

    private Boolean staffRequested;

    private Boolean firstAppointment;

    private Program program;

    private SessionType sessionType;

    private Location location;

    private Staff staff;

    private Client client;

    /**
     * Server messages; the appointment response class reads only the first entry.
     */
    private List<String> messages;

    /**
     * No-argument constructor for code that fills the fields through the setters.
     */
    public Appointment() {}

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Comparisons are case-sensitive; a null or unknown action makes every isAction method false.
     */
    public boolean isActionNone() {
        return ACTION_NONE.equals(action);
    }

    /**
     * True for the Booked action; there is no separate Added name.
     */
    public boolean isActionAdded() {
        return ACTION_BOOKED.equals(action);
    }

    public boolean isActionUpdated() {
        return ACTION_UPDATED.equals(action);
    }

    public boolean isActionFailed() {
        return ACTION_FAILED.equals(action);
    }

    public Long getAppointmentID() {
        return AppointmentID;
    }

    public void setAppointmentID(Long appointmentID) {
        AppointmentID = appointmentID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public Boolean getStaffRequested() {
        return staffRequested;
    }

    public void setStaffRequested(Boolean staffRequested) {
        this.staffRequested = staffRequested;
    }

    public Boolean getFirstAppointment() {
        return firstAppointment;
    }

    public void setFirstAppointment(Boolean firstAppointment) {
        this.firstAppointment = firstAppointment;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "Appointment [AppointmentID=" + AppointmentID + ", action=" + action + ", status=" + status
                + ", startDateTime=" + startDateTime + ", endDateTime=" + endDateTime + ", Notes=" + Notes
                + ", staffRequested=" + staffRequested + ", firstAppointment=" + firstAppointment + ", program="
                + program + ", sessionType=" + sessionType + ", location=" + location + ", staff=" + staff + ", client="
                + client + ", messages=" + messages + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the read order in the Parcel constructor exactly; adding or
        // moving a field means changing both in step.
        dest.writeString(this.action);
        // writeValue records a type tag, so a null ID or a null Boolean survives the round trip.
        dest.writeValue(this.AppointmentID);
        dest.writeString(this.status);
        // A null date is stored as -1 and restored as null; any other date is stored as its epoch
        // milliseconds.
        dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
        dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
        dest.writeString(this.Notes);
        dest.writeValue(this.staffRequested);
        dest.writeValue(this.firstAppointment);
        // These related objects travel through Java serialization inside the parcel, which
        // requires their types to be Serializable.
        dest.writeSerializable(this.program);
        dest.writeSerializable(this.sessionType);
        dest.writeSerializable(this.location);
        dest.writeSerializable(this.staff);
        dest.writeSerializable(this.client);
        // A null list is written as a null marker, and createStringArrayList on the read side
        // gives it back as null.
        dest.writeStringList(this.messages);
    }

    /**
     * Rebuilds the object from a parcel written by writeToParcel, reading each value in the same
     * order.
     */
    protected Appointment(Parcel in) {
        this.action = in.readString();
        this.AppointmentID = (Long) in.readValue(Long.class.getClassLoader());
        this.status = in.readString();
        long tmpStartDateTime = in.readLong();
        this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        this.Notes = in.readString();
        this.staffRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.firstAppointment = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.program = (Program) in.readSerializable();
        this.sessionType = (SessionType) in.readSerializable();
        this.location = (Location) in.readSerializable();
        this.staff = (Staff) in.readSerializable();
        this.client = (Client) in.readSerializable();
        this.messages = in.createStringArrayList();
    }

    /**
     * Required by the Parcelable contract so Android can recreate single instances and arrays.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
