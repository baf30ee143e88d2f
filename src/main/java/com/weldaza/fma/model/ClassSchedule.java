/*
 * Models one recurring class slot, with the ClassData occurrences that share its days, times and
 * description, plus the clients, staff and location tied to it. Callers fill it through the
 * setters or rebuild it from a Parcel through CREATOR. The seven day flags feed
 * getDaysOfWeekString, which turns them into an ordered weekday map for display. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order, because a Parcel
 * carries no field names.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.util.DateTimeFormats;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents all <code>Class</code> objects that occur on the
 * same day, time, and duration.  This class can't be booked directly, you'll
 * always have to book the <code>Class</code> object.
 */
public class ClassSchedule implements Parcelable, Serializable{

    private static final long serialVersionUID = 106277324178379681L;
    /**
     * Text values for the action field. They are the same strings ClassData declares, so both
     * models compare action the same way.
     */
    public static String ACTION_CODE_NONE = "None";
    public static String ACTION_CODE_ADDED = "Added";
    public static String ACTION_CODE_UPDATED = "Updated";
    public static String ACTION_CODE_FAILED = "Failed";
    
    /**
     * The dated occurrences of this schedule. They are parceled as a typed list through
     * ClassData.CREATOR, so each element travels as a full ClassData.
     */
    private List<ClassData> classes;
    private List<Client> clients;
    private Integer semesterId;
    private String action;
    private Integer id;
    private ClassDescription classDescription;
    /**
     * The seven day flags are nullable Booleans. getDaysOfWeekString unboxes each one in an
     * if-test, so all seven must be set before that method is called.
     */
    private Boolean daySunday;
    private Boolean dayMonday;
    private Boolean dayTuesday;
    private Boolean dayWednesday;
    private Boolean dayThursday;
    private Boolean dayFriday;
    private Boolean daySaturday;
    /**
     * startTime, endTime, startDate and endDate each cross a Parcel as epoch milliseconds, with -1
     * standing for null.
     */
    private Date startTime;
    private Date endTime;
    private Date startDate;
    private Date endDate;
    private Staff staff;
    private Location location;
    private Boolean isAvailable;
    /**
     * Messages are parceled, but toString leaves them out.
     */
    private List<String> messages;

    public List<ClassData> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassData> classes) {
		this.classes = classes;
	}

	public List<Client> getClients() {
		return clients;
	}

	public void setClients(List<Client> clients) {
		this.clients = clients;
	}

	public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public Boolean getDaySunday() {
        return daySunday;
    }

    public void setDaySunday(Boolean daySunday) {
        this.daySunday = daySunday;
    }

    public Boolean getDayMonday() {
        return dayMonday;
    }

    public void setDayMonday(Boolean dayMonday) {
        this.dayMonday = dayMonday;
    }

    public Boolean getDayTuesday() {
        return dayTuesday;
    }

    public void setDayTuesday(Boolean dayTuesday) {
        this.dayTuesday = dayTuesday;
    }

    public Boolean getDayWednesday() {
        return dayWednesday;
    }

    public void setDayWednesday(Boolean dayWednesday) {
        this.dayWednesday = dayWednesday;
    }

    public Boolean getDayThursday() {
        return dayThursday;
    }

    public void setDayThursday(Boolean dayThursday) {
        this.dayThursday = dayThursday;
    }

    public Boolean getDayFriday() {
        return dayFriday;
    }

    public void setDayFriday(Boolean dayFriday) {
        this.dayFriday = dayFriday;
    }

    public Boolean getDaySaturday() {
        return daySaturday;
    }

    public void setDaySaturday(Boolean daySaturday) {
        this.daySaturday = daySaturday;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

	/**
	 * Indicates whether this class has a failed action on it. If there is a client
	 * and any of them have a failed action, this will return true.
	 * @return true if the {@link ClassSchedule} has failed action.  Else false.
	 */
	public boolean hasFailedAction(){
		if(clients != null){
			for(Client client : clients){
				if(client.isActionFailed()){
					return true;
				}
			}
		} 
		return false;
	}


	/**
	 * Returns weekday display name mapped to its Calendar constant, for every flag that is true.
	 * The LinkedHashMap keeps insertion order, so entries run Monday through Sunday even though
	 * Calendar.SUNDAY is 1. For example, with Monday and Wednesday set, the map holds the names
	 * from DateTimeFormats.getWeekdayName for MONDAY (2) and then WEDNESDAY (4).
	 */
	public Map<String, Integer> getDaysOfWeekString() {
	    // preserve order
	    Map<String, Integer> daysOfWeek = new LinkedHashMap<String, Integer>();  
        if (getDayMonday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.MONDAY), Calendar.MONDAY);
        }
        if(getDayTuesday()) {
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.TUESDAY), Calendar.TUESDAY);
        }
        if(getDayWednesday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.WEDNESDAY), Calendar.WEDNESDAY);
        }
        if(getDayThursday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.THURSDAY), Calendar.THURSDAY);
        }
        if(getDayFriday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.FRIDAY), Calendar.FRIDAY);
        }
        if(getDaySaturday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.SATURDAY), Calendar.SATURDAY);
        }
        if(getDaySunday()){
            daysOfWeek.put(DateTimeFormats.getWeekdayName(Calendar.SUNDAY), Calendar.SUNDAY);
        }
        
        return daysOfWeek;
    }
	
    @Override
    public String toString() {
        // Covers every field except messages. The classes and clients lists print through their
        // elements' own toString.
        return "ClassSchedule [classes=" + classes + ", clients=" + clients
                + ", semesterId=" + semesterId + ", action=" + action + ", id=" + id
                + ", classDescription=" + classDescription + ", daySunday=" + daySunday
                + ", dayMonday=" + dayMonday + ", dayTuesday=" + dayTuesday
                + ", dayWednesday=" + dayWednesday + ", dayThursday=" + dayThursday
                + ", dayFriday=" + dayFriday + ", daySaturday=" + daySaturday + ", startTime="
                + startTime + ", endTime=" + endTime + ", startDate=" + startDate + ", endDate="
                + endDate + ", staff=" + staff + ", location=" + location + ", isAvailable="
                + isAvailable + "]";
    }

    /**
    *Implementation of {@link Parcelable} interface
    */                                       
    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Adding, removing or
        // reordering a line on one side without the other shifts every later field. Typed lists
        // need element types with a CREATOR, which ClassData and Client provide.
        dest.writeTypedList(classes);
        dest.writeTypedList(clients);
        dest.writeStringList(this.messages);
        dest.writeString(this.action);
        dest.writeValue(this.semesterId);
        dest.writeValue(this.id);
        dest.writeValue(this.isAvailable);
        dest.writeSerializable(this.classDescription);
        dest.writeValue(this.daySunday);
        dest.writeValue(this.dayMonday);
        dest.writeValue(this.dayTuesday);
        dest.writeValue(this.dayWednesday);
        dest.writeValue(this.dayThursday);
        dest.writeValue(this.dayFriday);
        dest.writeValue(this.daySaturday);
        // A null date is written as -1 so that the constructor can restore it as null.
        dest.writeLong(this.startTime != null? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null? this.endTime.getTime() : -1);
        dest.writeLong(this.startDate != null? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null? this.endDate.getTime() : -1);
        // Staff and location go in as Parcelables with flags 0. ClassData writes its Location with
        // writeSerializable, so Location has to be both Parcelable and Serializable.
        dest.writeParcelable(this.staff, 0);
        dest.writeParcelable(this.location, 0);
    }

    /**
     * Leaves every field null. The getters return those nulls unchanged, so getDaysOfWeekString
     * cannot run until the day flags are set.
     */
    public ClassSchedule() {
		super();
	}
    
    /**
     * Rebuilds the instance by reading each value in the order writeToParcel wrote it. CREATOR is
     * the only caller shown.
     */
    protected ClassSchedule(Parcel in) {
        // Builds new lists with the element CREATORs, matching the writeTypedList calls.
        this.classes = in.createTypedArrayList(ClassData.CREATOR);
        this.clients = in.createTypedArrayList(Client.CREATOR);
        this.messages = in.createStringArrayList();
        this.action = in.readString();
        // readValue is given a class loader and cast back to the boxed type. This keeps a written
        // null as null instead of turning it into 0 or false.
        this.semesterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.classDescription = (ClassDescription) in.readSerializable();
        this.daySunday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayMonday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayTuesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayWednesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayThursday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dayFriday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.daySaturday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // -1 is decoded back to null, and any other value becomes a new Date with those
        // milliseconds. The same applies to the next three longs.
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        // Staff and Location are read with their own class loaders so that their CREATORs can be
        // found.
        this.staff = in.readParcelable(Staff.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to rebuild the object from a Parcel. createFromParcel
     * delegates to the protected constructor.
     */
    public static final Parcelable.Creator<ClassSchedule> CREATOR = new Parcelable.Creator<ClassSchedule>() {
        public ClassSchedule createFromParcel(Parcel source) {
            return new ClassSchedule(source);
        }

        // Used when an array of schedules is unparceled. The array's slots start as null.
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };
}
