/*
 * Holds one waitlist record: the client, the class schedule and description, the trainer, the
 * location and a confirmed flag, each with a getter and setter. The record can be passed between
 * Android components as a Parcelable or written with Java serialization. writeToParcel and the
 * protected Parcel constructor must handle the same fields in the same order and with the same
 * encoding, and CREATOR rebuilds instances through that constructor. The start and end date-time
 * getters fall back to the class date when their own field is unset.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class WaitlistEntry implements Parcelable, Serializable {
	/**
	 * Java serialization checks this value when reading, so changing it makes previously
	 * serialized entries fail to deserialize.
	 */
	private static final long serialVersionUID = 1708609408737586315L;
	
	/**
	 * All fields are boxed or reference types, so an absent value stays null and is carried
	 * through the parcel as null.
	 */
	private Long ID;
	private Integer Position;
	private Integer ClassID;
	private String ClientID;
	private String RSSID;
	private String FirstName;
	private String LastName;
	private Integer ClassScheduleID;
	private Integer ClassDescriptionID;
	private String ClassName;
	private String ClassDescription;
	private Integer SessionTypeID;
	private Date ClassDate;
	private Date StartTime;
	private Date EndTime;
	private Date StartDateTime;
	private Date EndDateTime;
	private Integer TrainerID;
	private String TrFirstName;
	private String TrLastName;
	private String Bio;
	private Date EnrollmentDateForward;
	/**
	 * This is kept as a String rather than a Date, so it is parceled with writeString and not with
	 * the long encoding used for the Date fields.
	 */
	private String RequestDateTime;
	private String Web;
	private Integer LocationID;
	private String LocationName;
	private Boolean Confirmed;
	
	public Long getID() {
		return ID;
	}

	public void setID(Long id) {
		ID = id;
	}

	public Integer getPosition() {
		return Position;
	}

	public void setPosition(Integer position) {
		Position = position;
	}

	public Integer getClassID() {
		return ClassID;
	}

	public void setClassID(Integer classId) {
		ClassID = classId;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientId) {
		ClientID = clientId;
	}

	public String getRSSID() {
		return RSSID;
	}

	public void setRSSID(String rssId) {
		RSSID = rssId;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public Integer getClassScheduleID() {
		return ClassScheduleID;
	}

	public void setClassScheduleID(Integer classScheduleId) {
		ClassScheduleID = classScheduleId;
	}

	public Integer getClassDescriptionID() {
		return ClassDescriptionID;
	}

	public void setClassDescriptionID(Integer classDescriptionId) {
		ClassDescriptionID = classDescriptionId;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getClassDescription() {
		return ClassDescription;
	}

	public void setClassDescription(String classDescription) {
		ClassDescription = classDescription;
	}

	public Integer getSessionTypeID() {
		return SessionTypeID;
	}

	public void setSessionTypeID(Integer sessionTypeId) {
		SessionTypeID = sessionTypeId;
	}

	public Date getClassDate() {
		return ClassDate;
	}

	public void setClassDate(Date classDate) {
		ClassDate = classDate;
	}

	public Date getStartTime() {
		return StartTime;
	}

	public void setStartTime(Date startTime) {
		StartTime = startTime;
	}

	public Date getEndTime() {
		return EndTime;
	}

	public void setEndTime(Date endTime) {
		EndTime = endTime;
	}

	public Date getStartDateTime() {
		// Callers get a non-null start whenever either StartDateTime or ClassDate is set. The
		// fallback is not stored: toString and writeToParcel use the raw field. A parceled entry
		// that has only ClassDate still gives ClassDate here after the round trip, because
		// ClassDate itself is parceled.
		if (StartDateTime == null && ClassDate != null) return ClassDate;
		return StartDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		StartDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		// With only ClassDate set, this getter and getStartDateTime both return ClassDate, so the
		// entry reads as a span of zero length.
		if (EndDateTime == null && ClassDate != null) return ClassDate;
		return EndDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		EndDateTime = endDateTime;
	}

	public Integer getTrainerID() {
		return TrainerID;
	}

	public void setTrainerID(Integer trainerId) {
		TrainerID = trainerId;
	}

	public String getTrFirstName() {
		return TrFirstName;
	}

	public void setTrFirstName(String trFirstName) {
		TrFirstName = trFirstName;
	}

	public String getTrLastName() {
		return TrLastName;
	}

	public void setTrLastName(String trLastName) {
		TrLastName = trLastName;
	}

	public String getBio() {
		return Bio;
	}

	public void setBio(String bio) {
		Bio = bio;
	}

	public Date getEnrollmentDateForward() {
		return EnrollmentDateForward;
	}

	public void setEnrollmentDateForward(Date enrollmentDateForward) {
		EnrollmentDateForward = enrollmentDateForward;
	}

	public String getRequestDateTime() {
		return RequestDateTime;
	}

	public void setRequestDateTime(String requestDateTime) {
		RequestDateTime = requestDateTime;
	}

	public String getWeb() {
		return Web;
	}

	public void setWeb(String web) {
		Web = web;
	}

	public Integer getLocationID() {
		return LocationID;
	}

	public void setLocationID(Integer locationId) {
		LocationID = locationId;
	}

	public String getLocationName() {
		return LocationName;
	}

	public void setLocationName(String locationName) {
		LocationName = locationName;
	}

	public Boolean getConfirmed() {
		return Confirmed;
	}

	public void setConfirmed(Boolean confirmed) {
		Confirmed = confirmed;
	}
	
	

	@Override
	public String toString() {
		// Prints the raw fields, so StartDateTime and EndDateTime show as null even where their
		// getters would return ClassDate.
		return "WaitlistEntry [ID=" + ID + ", Position=" + Position + ", ClassID=" + ClassID + ", ClientID=" + ClientID
				+ ", RSSID=" + RSSID + ", FirstName=" + FirstName + ", LastName=" + LastName + ", ClassScheduleID=" + ClassScheduleID
				+ ", ClassDescriptionID=" + ClassDescriptionID + ", ClassName=" + ClassName + ", ClassDescription=" + ClassDescription
				+ ", SessionTypeID=" + SessionTypeID + ", ClassDate=" + ClassDate + ", StartTime=" + StartTime + ", EndTime=" + EndTime
				+ ", StartDateTime=" + StartDateTime + ", EndDateTime=" + EndDateTime + ", TrainerID=" + TrainerID + ", TrFirstName=" + TrFirstName
				+ ", TrLastName=" + TrLastName + ", Bio=" + Bio + ", EnrollmentDateForward=" + EnrollmentDateForward + ", RequestDateTime=" + RequestDateTime
				+ ", Web=" + Web + ", LocationID=" + LocationID + ", LocationName=" + LocationName + ", Confirmed=" + Confirmed + "]";
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue writes a type tag before the value, so a null boxed number or Boolean comes
		// back as null. writeString handles null strings the same way.
		dest.writeValue(ID);
		dest.writeValue(Position);
		dest.writeValue(ClassID);
		dest.writeString(ClientID);
		dest.writeString(RSSID);
		dest.writeString(FirstName);
		dest.writeString(LastName);
		dest.writeValue(ClassScheduleID);
		dest.writeValue(ClassDescriptionID);
		dest.writeString(ClassName);
		dest.writeString(ClassDescription);
		dest.writeValue(SessionTypeID);
		// Dates are written as epoch milliseconds, with -1 standing for null. That value is
		// reserved: a Date exactly one millisecond before the epoch also reads back as null.
		dest.writeLong(ClassDate != null ? ClassDate.getTime() : -1);
		dest.writeLong(StartTime != null ? StartTime.getTime() : -1);
		dest.writeLong(EndTime != null ? EndTime.getTime() : -1);
		dest.writeLong(StartDateTime != null ? StartDateTime.getTime() : -1);
		dest.writeLong(EndDateTime != null ? EndDateTime.getTime() : -1);
		dest.writeValue(TrainerID);
		dest.writeString(TrFirstName);
		dest.writeString(TrLastName);
		dest.writeString(Bio);
		dest.writeLong(EnrollmentDateForward != null ? EnrollmentDateForward.getTime() : -1);
		dest.writeString(RequestDateTime);
		dest.writeString(Web);
		dest.writeValue(LocationID);
		dest.writeString(LocationName);
		// Confirmed is written last, so the constructor must read it last.
		dest.writeValue(Confirmed);
	}
	
	/**
	 * Android finds this by its exact name, which must be a public static final field called
	 * CREATOR, in order to rebuild entries from a parcel.
	 */
	public static final Parcelable.Creator<WaitlistEntry> CREATOR = new Parcelable.Creator<WaitlistEntry>() {
        public WaitlistEntry createFromParcel(Parcel in) {
            return new WaitlistEntry(in);
        }

        // Used by the framework for arrays of entries. The returned array has all elements null.
        public WaitlistEntry[] newArray(int size) {
            return new WaitlistEntry[size];
        }
    };
	
	/**
	 * Leaves every field null so that the entry can be filled through setters.
	 */
	public WaitlistEntry() {
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. A field added at one place and not at the
	 * matching place in the other shifts every later read onto the wrong data.
	 */
	protected WaitlistEntry(Parcel in) {
		// readValue returns Object, and the type tag written by writeValue decides the boxed type,
		// which the cast then expects.
		ID = (Long) in.readValue(Long.class
				.getClassLoader());
		Position = (Integer) in.readValue(Integer.class
				.getClassLoader());
		ClassID = (Integer) in.readValue(Integer.class
				.getClassLoader());
		ClientID = in.readString();
		RSSID = in.readString();
		FirstName = in.readString();
		LastName = in.readString();
		ClassScheduleID = (Integer) in.readValue(Integer.class
				.getClassLoader());
		ClassDescriptionID = (Integer) in.readValue(Integer.class
				.getClassLoader());
		ClassName = in.readString();
		ClassDescription = in.readString();
		SessionTypeID = (Integer) in.readValue(Integer.class
				.getClassLoader());
        // A stored -1 turns back into null, which mirrors the encoding in writeToParcel.
        long tempClassDate = in.readLong();
		ClassDate = tempClassDate == -1 ? null : new Date(tempClassDate);
		long tempStartTime = in.readLong();
        StartTime = tempStartTime == -1 ? null : new Date(tempStartTime);
        long tempEndTime = in.readLong();
        EndTime = tempEndTime == -1 ? null : new Date(tempEndTime);
        long tempStartDateTime = in.readLong();
        StartDateTime = tempStartDateTime == -1 ? null : new Date(tempStartDateTime);
        long tempEndDateTime = in.readLong();
        EndDateTime = tempEndDateTime == -1 ? null : new Date(tempEndDateTime);
        TrainerID = (Integer) in.readValue(Integer.class
				.getClassLoader());
        TrFirstName = in.readString();
        TrLastName = in.readString();
        Bio = in.readString();
        long tempEnrollmentDateForward = in.readLong();
        EnrollmentDateForward = tempEnrollmentDateForward == -1 ? null : new Date(tempEnrollmentDateForward);
        RequestDateTime = in.readString();
        Web = in.readString();
        LocationID = (Integer) in.readValue(Integer.class
				.getClassLoader());
        LocationName = in.readString();
        Confirmed = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		
	}
}
