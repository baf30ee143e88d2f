package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class represents a class that occurs on a specific date. This class can 
 * be booked.
 */
public class ClassData implements Parcelable, Serializable {

	/**
	 * Fixed serialization version; instances written with this value will not read back if it
	 * changes.
	 */
	private static final long serialVersionUID = -3137321161256689040L;
	public static String ACTION_CODE_NONE = "None";
	public static String ACTION_CODE_ADDED = "Added";
	public static String ACTION_CODE_UPDATED = "Updated";
	public static String ACTION_CODE_FAILED = "Failed";
	/**
	 * Row states that getClassState can return for one class occurrence.
	 */
	public static enum ClassRowState {NOT_AVAILABLE, RESERVED, WAITLISTED, HAS_WAITLIST, FULL, NOT_BOOKABLE, CANCELED, AVAILABLE}
	
	
	private Integer classScheduleId;

	private List<String> messages;

	private List<Visit> visits;
	
	private List<Client> clients;
	
	private Location location;

    /**
     * The overall available capacity for {@code ClassData} 
     */
	private Integer maxCapacity;


    /**
     * The capacity that is available for users that are booking via website
     */
	private Integer webCapacity;

    /**
     * The total number of {@link Client}s booked into a {@code ClassData} 
     * @see Client 
     */
	private Integer totalBooked;
	private Integer totalBookedWaitlist;
	private Integer webBooked;
	private Integer semesterId;
	
	/** Boolean value indicating whether the class indicated by this class  
     * schedule has been canceled. */
	private Boolean isCanceled;
	private String action;
	private Integer id;

    /** Boolean value indicating whether the class indicated by this class  
     * schedule is available for booking. */
	private Boolean isAvailable;
    
    /** Boolean value indicating whether the class indicated by this class  
     * schedule is available for waitlisting. */
	private Boolean isWaitlistAvailable;
	/** Boolean value indicating whether the ClassDescription for this classData 
     * is active. */
	private Boolean active;    
    
    /** Boolean defines if user is enrolled in this schedule. */
	private Boolean isEnrolled;

    /** Boolean defines if the client can cancel their reservation */
	private Boolean hideCancel;

    /** Boolean defines if the client is a substitute */
	private Boolean substitute;

	private Date startDateTime;
	private Date endDateTime;
	private ClassDescription classDescription;
	private Staff staff;
    private Resource resource;


	private WaitlistEntry waitlistEntry;

	public ClassData() {
		super();
	}
	/**
	 * Gets the primary key for the class schedule.
	 * @return the primary key for the class schedule.
	 */
	public Integer getClassScheduleId() {
		return classScheduleId;
	}
	/**
	 * Sets the primary key for the class schedule.
	 * @param classScheduleId the primary key for the class schedule to set.
	 */
	public void setClassScheduleId(Integer classScheduleId) {
		this.classScheduleId = classScheduleId;
	}
	
	/**
	 * Checks to see if this class has availability information on it.
	 * 
     * @return true if it has the data, else false
	 */
	public boolean hasCapacityInfo(){
	    // totalBookedWaitlist is not required here, because its getter already reads a missing
	    // value as 0.
	    return maxCapacity != null && webCapacity != null 
	                    && totalBooked != null  && webBooked != null;
	}
	
	public Integer getMaxCapacity() {
		return maxCapacity;
	}
	public void setMaxCapacity(Integer maxCapacity) {
		this.maxCapacity = maxCapacity;
	}
	public Integer getWebCapacity() {
		return webCapacity;
	}
	public void setWebCapacity(Integer webCapacity) {
		this.webCapacity = webCapacity;
	}
	public Integer getTotalBooked() {
		return totalBooked;
	}
	public void setTotalBooked(Integer totalBooked) {
		this.totalBooked = totalBooked;
	}

	/**
	 * A missing waitlist count is reported as 0, so callers can compare it without a null check.
	 */
	public Integer getTotalBookedWaitlist(){
	    return totalBookedWaitlist != null ? totalBookedWaitlist : 0;
	}

	public void setTotalBookedWaitlist(Integer totalBookedWaitlist) {
		this.totalBookedWaitlist = totalBookedWaitlist;
	}

	public Integer getWebBooked() {
		return webBooked;
	}
	public void setWebBooked(Integer webBooked) {
		this.webBooked = webBooked;
	}
	public Integer getSemesterId() {
		return semesterId;
	}
	public void setSemesterId(Integer semesterId) {
		this.semesterId = semesterId;
	}
	public Boolean getIsCanceled() {
	    // A missing flag is stored as FALSE on first read, so later reads and setClassData see
	    // FALSE rather than null.
	    if(isCanceled == null){
	        isCanceled = Boolean.FALSE;
	    }
		return isCanceled;
	}
	public void setIsCanceled(Boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Gets whether this class currently has availability for booking into.
	 * If the value is {@code null}, {@code false} is returned.
	 * 
	 * @return true if class is available
	 */
	public Boolean getIsAvailable() {
	    // Stores FALSE in the field on first read, so the null state is not kept after any call to
	    // this getter.
	    if(isAvailable == null){
	        isAvailable = Boolean.FALSE;
	    }
		return isAvailable;
	}
	public void setIsAvailable(Boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	/**
	 * Whether this class currently has availability for waitlisting into.
	 * If the value is {@code null}, {@code false} is returned.
	 */
	public Boolean getIsWaitlistAvailable() {
	    if(isWaitlistAvailable == null){
	        isWaitlistAvailable = Boolean.FALSE;
	    }
        return isWaitlistAvailable;
    }
    public void setIsWaitlistAvailable(Boolean isWaitlistAvailable) {
        this.isWaitlistAvailable = isWaitlistAvailable;
    }
	
	/**
	 * Gets whether this class description is active.
	 * If the value is {@code null}, {@code false} is returned.
     * 
	 * @return true if class is active
	 */
	public Boolean getActive() {
	    if(active == null){
	        active = Boolean.FALSE;
	    }
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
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

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public ClassDescription getClassDescription() {
		return classDescription;
	}
	public void setClassDescription(ClassDescription classDescription) {
		this.classDescription = classDescription;
	}
	public Staff getStaff() {
		return staff;
	}
	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	public List<String> getMessages() {
		return messages;
	}
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
	public List<Visit> getVisits() {
		return visits;
	}
	public void setVisits(List<Visit> visits) {
		this.visits = visits;
	}
	public List<Client> getClients() {
		return clients;
	}
	public void setClients(List<Client> clients) {
		this.clients = clients;
	}

	public Boolean getIsEnrolled() {
	    // Same lazy default as the other flags: after the first read, the field is FALSE rather
	    // than null.
	    if(isEnrolled == null){
	        isEnrolled = Boolean.FALSE;
	    }
		return isEnrolled;
	}

	public void setIsEnrolled(Boolean isEnrolled) {
		this.isEnrolled = isEnrolled;
	}

    public Boolean getHideCancel() {
        if(hideCancel == null){
            hideCancel = Boolean.FALSE;
        }
        return hideCancel;
    }

    public void setHideCancel(Boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    public Boolean getSubstitute() {
        if(substitute == null){
            substitute = Boolean.FALSE;
        }
        return substitute;
    }

    public void setSubstitute(Boolean substitute) {
        this.substitute = substitute;
    }

    public WaitlistEntry getWaitlistEntry() {
		return waitlistEntry;
	}

	public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
		this.waitlistEntry = waitlistEntry;
	}
	
	public Resource getResource() {
		return resource;
	}
	
	public void setResource(Resource resource) {
		this.resource = resource;
	}
	/**
	 * Retrieves whether this class data has a failed action on it. If any client
	 * has a failed action, or there are messages on this class data, this will return true.
	 * @return true if the classdata has failed action.  Else false.
	 */
	public boolean hasFailedAction(){
		// Any single client with a failed action is enough; the rest of the list is not checked.
		if(clients != null){
			for(Client client: clients){
				if(client.isActionFailed()){
					return true;
				}
			}
		}
		// Any message at class level counts as a failure, even when no client failed.
		if (messages != null && messages.size() > 0) {
		    return true;
		}
		return false;
	}
	
    /**
     * Gets a merged list of messages from the classData and the client.
     */
	public List<String> getMergedMessages() {
	    // Class-level messages come first, then each client's messages in list order. A new list
	    // is built, so adding to the result does not change this object.
	    List<String> messageList = new ArrayList<String>();
	    if(getMessages() != null){
            messageList.addAll(getMessages());
        }
	    if(clients != null && clients.size() > 0){
	        for(Client client : clients){
	            // Clients without messages are skipped, so the merged list may be empty but is
	            // never null.
	            if(client.getMessages() != null)
	            messageList.addAll(client.getMessages());
	        }
	    }
	    
	    return messageList;
    }
	/**
	 * Determines whether this class' start and end time are the same.  If they're the same, 
	 * the class time is to be determined.
	 */
	public boolean isClassTimeTBD() {
        // Equal start and end instants mark a time still to be determined. For example, 10:00 to
        // 10:00 returns true.
        return startDateTime.equals(endDateTime);
    }
	
	/**
	 * Indicates if the client add action failed with the error that they needed to purchase
	 * a service before booking into this class.
	 *  
	 * @return true if the user needed to purchase a service before booking, false otherwise
	 */
	public boolean hasNeedsPaymentError(){
		if(clients != null) {
			//Client needs a service. Contact your study to add a service..
			Pattern needsPayment = Pattern.compile("Client needs a service(.*)", Pattern.DOTALL);
   			for(Client client: clients){
   			    // Only clients whose action failed are checked; messages on successful clients are
   			    // ignored.
   			    if(client.isActionFailed()){
   			        for(String message: client.getMessages()){
	   			        // Pattern.matches needs the whole message to match, so text before
	   			        // "ClientID" makes this test fail.
	   			        if(Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message)){
	   			    		return true;
	   			    	} else if(needsPayment.matcher(message).matches()){
	   			    		return true;
	   			    	}
   			        }
   			    }
   			}
		}
		return false; 
	}
	
    /**
     * Copies all data of the given class data into this instance, so that
     * existing references to this object see the new values.
     *
     * @param classData the class data to copy from
     */
	public void setClassData(ClassData classData) {
        // Fields are assigned one by one, so references held elsewhere to this instance see the
        // new values. The lists and objects are shared with the source, not copied.
        this.classScheduleId = classData.getClassScheduleId();
        this.messages = classData.getMessages();
        this.visits = classData.getVisits();
        this.clients = classData.getClients();
        this.location = classData.getLocation();
        this.maxCapacity = classData.getMaxCapacity();
        this.webCapacity = classData.getWebCapacity();
        this.totalBooked = classData.getTotalBooked();
        // Read through the getter, so a null count in the source becomes 0 here.
        this.totalBookedWaitlist = classData.getTotalBookedWaitlist();
        this.webBooked = classData.getWebBooked();
        this.semesterId = classData.getSemesterId();
        // Boolean flags are read through their defaulting getters, so nulls in the source arrive
        // here as FALSE and also become FALSE in the source.
        this.isCanceled = classData.getIsCanceled();
        this.action = classData.getAction();
        this.id = classData.getId();
        this.isAvailable = classData.getIsAvailable();
        this.isWaitlistAvailable = classData.getIsWaitlistAvailable();
        this.active = classData.getActive();
        this.isEnrolled = classData.getIsEnrolled();
        this.hideCancel = classData.getHideCancel();
        this.substitute = classData.getSubstitute();
        this.startDateTime = classData.getStartDateTime();
        this.endDateTime = classData.getEndDateTime();
        this.classDescription = classData.getClassDescription();
        this.staff = classData.getStaff();
        this.resource = classData.getResource();
        this.waitlistEntry = classData.getWaitlistEntry();
    }

    /**
     * Two classes are the same if their ids are the same 
     */
    @Override
    public boolean equals(Object o) {
        ClassData classData = (ClassData) o;
        return this.id.equals(classData.getId());
    }

    
    @Override
    public String toString() {
        return "ClassData [classScheduleId=" + classScheduleId 
                    + ", visits=" + visits
                    + ", clients=" + clients
                    + ", location=" + location
                    + ", maxCapacity=" + maxCapacity
                    + ", webCapacity=" + webCapacity
                    + ", totalBooked=" + totalBooked
                    + ", webBooked=" + webBooked
                    + ", totalBookedWaitlist=" + totalBookedWaitlist
                    + ", semesterId=" + semesterId
                    + ", isCanceled=" + isCanceled
                    + ", action=" + action
                    + ", id=" + id
                    + ", isAvailable=" + isAvailable
                    + ", isWaitlistAvailable=" + isWaitlistAvailable
                    + ", active=" + active
                    + ", startDateTime=" + startDateTime
                    + ", endDateTime=" + endDateTime
                    + ", classDescription=" + classDescription
                    + ", staff=" + staff
                    + ", messages=" + messages
                    + ", resource=" + resource
                    + " ]";
    }
    /**
     * getClassState is used to derive the current state of this class
     * @return a ClassRowState based on current class availability
     */
	public ClassRowState getClassState(){
	    return getClassState(true);
	}

    /**
     * getClassState is used to derive the current state of this class
     * @param isClientBookable whether the client may book into the class
     * @return a ClassRowState based on current class availability
     */
    public ClassRowState getClassState(boolean isClientBookable){
        // The current device time is the reference point for past, ongoing and future classes.
        Date today = Calendar.getInstance().getTime();
        
        
        // Checks run in priority order, and the first match wins. A class that has started is
        // decided on time alone, before cancel, waitlist or capacity are considered.
        if(getStartDateTime().before(today)){
            // An enrolled client stays RESERVED until the class ends. Once it has ended, the class
            // is NOT_AVAILABLE.
            if(this.getIsEnrolled() && this.getEndDateTime().after(today)){
                return ClassRowState.RESERVED;
            } else {
                return ClassRowState.NOT_AVAILABLE;
            }
        } else if(this.getIsCanceled()){
            return ClassRowState.CANCELED;
        } else if(this.getIsEnrolled()){
            return ClassRowState.RESERVED;
        } else if(this.getWaitlistEntry() != null){
        	return ClassRowState.WAITLISTED;
        } else if(this.getIsWaitlistAvailable()) {
            return ClassRowState.HAS_WAITLIST;
        } else if(this.hasCapacityInfo() 
        		&& ((this.getMaxCapacity() > 0 && this.getTotalBooked() >= this.getMaxCapacity())
            		 || (!this.getIsAvailable() && this.getTotalBookedWaitlist() > 0))) {
            return ClassRowState.FULL;
        } else if(this.getIsAvailable() && isClientBookable) {
            return ClassRowState.AVAILABLE;
        } else {
            return ClassRowState.NOT_BOOKABLE;
        }
    }

    /**
     *Implementation of {@link Parcelable} interface         *
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ClassData(Parcel) exactly. Adding or
        // reordering a field means changing both.
        dest.writeValue(this.classScheduleId);
        dest.writeStringList(this.messages);
        dest.writeList(this.visits);
        dest.writeList(this.clients);
        dest.writeSerializable(this.location);
        dest.writeValue(this.maxCapacity);
        dest.writeValue(this.webCapacity);
        dest.writeValue(this.totalBooked);
        dest.writeValue(this.totalBookedWaitlist);
        dest.writeValue(this.webBooked);
        dest.writeValue(this.semesterId);
        dest.writeValue(this.isCanceled);
        dest.writeString(this.action);
        dest.writeValue(this.id);
        dest.writeValue(this.isAvailable);
        dest.writeValue(this.isWaitlistAvailable);
        dest.writeValue(this.active);
        dest.writeValue(this.isEnrolled);
        dest.writeValue(this.hideCancel);
        dest.writeValue(this.substitute);
        // A null date is written as -1 and read back as null, so a real time of -1 ms cannot be
        // told apart from null.
        dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
        dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
        // These fields go through Java serialization, so their types must be Serializable.
        dest.writeSerializable(this.classDescription);
        dest.writeSerializable(this.staff);
        dest.writeSerializable(this.resource);
        dest.writeSerializable(this.waitlistEntry);
    }

    protected ClassData(Parcel in) {
        // Reads in the same order as writeToParcel. Lists are always rebuilt as non-null
        // ArrayLists, even if null was written.
        this.classScheduleId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.messages = in.createStringArrayList();
        this.visits = new ArrayList<Visit>();
        in.readList(this.visits, List.class.getClassLoader());
        this.clients = new ArrayList<Client>();
        in.readList(this.clients, List.class.getClassLoader());
        this.location = (Location) in.readSerializable();
        this.maxCapacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.webCapacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalBooked = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalBookedWaitlist = (Integer) in.readValue(Integer.class.getClassLoader());
        this.webBooked = (Integer) in.readValue(Integer.class.getClassLoader());
        this.semesterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCanceled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.action = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isWaitlistAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isEnrolled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hideCancel = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.substitute = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpStartDateTime = in.readLong();
        this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        this.classDescription = (ClassDescription) in.readSerializable();
        this.staff = (Staff) in.readSerializable();
        this.resource = (Resource) in.readSerializable();
        this.waitlistEntry = (WaitlistEntry) in.readSerializable();
    }

    /**
     * Used by Parcel and by ClassSchedule to rebuild ClassData instances, including inside typed
     * lists.
     */
    public static final Parcelable.Creator<ClassData> CREATOR = new Parcelable.Creator<ClassData>() {
        public ClassData createFromParcel(Parcel source) {
            return new ClassData(source);
        }

        public ClassData[] newArray(int size) {
            return new ClassData[size];
        }
    };
}
