package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrelor.android.util.JsonUtils;

import java.util.Date;

/**
 * A scheduled class as the identity service lists it, with the member's booking state. The status
 * id says what the member can do: 1 book, 6 join the waitlist, 2, 12, 14 and 16 booked, others
 * why not. It travels in a Parcel as its JSON.
 */
public class ClassTypeObject implements Parcelable {

    /**
     * isBooked checks the status id against this list. Adding a booked state means adding its id
     * here.
     */
    private static final int[] BOOKED_STATUS_IDS = {2, 12, 14, 16};

    /**
     * The member's booking status for the class.
     */
    public static class Status {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private int id;
    private int classTypeId;
    private int classScheduleId;
    private int programId;
    private String name;
    private String description;
    private String prerequisiteNotes;
    private Date startDate;
    private Date endDate;
    private boolean classTimeTBD;
    private boolean available;
    private boolean cancelled;
    private boolean waitlistable;
    private int capacity;
    private int numberRegistered;
    private int waitlistID;
    private int waitlistPosition;
    private Status status;
    private Location location;
    private Staff staff;
    private Visit[] visits;

    public ClassTypeObject() {
    }

    public static final Creator<ClassTypeObject> CREATOR = new Creator<ClassTypeObject>() {
        @Override
        public ClassTypeObject createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes: the class name, then the JSON.
            String className = in.readString();
            String json = in.readString();
            try {
                // A parcel written under an old class name fails here if a subclass is renamed or
                // moved.
                return (ClassTypeObject) JsonUtils.fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                // A class name that can't be found is rethrown unchecked, since createFromParcel
                // cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ClassTypeObject[] newArray(int size) {
            return new ClassTypeObject[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name keeps subclasses (enrollments, favorite classes) apart on the way back.
        dest.writeString(getClass().getName());
        // The JSON holds every mapped field, so fields added to the class travel without changing
        // this method.
        dest.writeString(JsonUtils.toJson(this));
    }

    /**
     * Takes over every field of the given object, so holders of this instance see the update.
     */
    public void updateClassObject(ClassTypeObject other) {
        // A field added to the class must also be copied here, or updates silently drop it.
        id = other.id;
        classTypeId = other.classTypeId;
        classScheduleId = other.classScheduleId;
        programId = other.programId;
        name = other.name;
        description = other.description;
        prerequisiteNotes = other.prerequisiteNotes;
        startDate = other.startDate;
        endDate = other.endDate;
        classTimeTBD = other.classTimeTBD;
        available = other.available;
        cancelled = other.cancelled;
        waitlistable = other.waitlistable;
        capacity = other.capacity;
        numberRegistered = other.numberRegistered;
        waitlistID = other.waitlistID;
        waitlistPosition = other.waitlistPosition;
        // The status, location, staff and visits objects are shared with other, not copied.
        status = other.status;
        location = other.location;
        staff = other.staff;
        visits = other.visits;
    }

    public int getId() {
        return id;
    }

    public int getClassTypeId() {
        return classTypeId;
    }

    public int getClassScheduleId() {
        return classScheduleId;
    }

    public int getProgramId() {
        return programId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrerequisiteNotes() {
        return prerequisiteNotes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isClassTimeTBD() {
        return classTimeTBD;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isWaitlistable() {
        return waitlistable;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getNumberRegistered() {
        return numberRegistered;
    }

    public void setNumberRegistered(int numberRegistered) {
        this.numberRegistered = numberRegistered;
    }

    /**
     * True when the member's status says the class is full (5 and 19): no place and no waitlist
     * to join. A full class with a waitlist (6) or one the member is booked into is not.
     */
    public boolean isFull() {
        // A null status is never full.
        return status != null && (status.getId() == 5 || status.getId() == 19);
    }

    public int getWaitlistID() {
        return waitlistID;
    }

    public void setWaitlistID(int waitlistID) {
        this.waitlistID = waitlistID;
    }

    public int getWaitlistPosition() {
        return waitlistPosition;
    }

    public void setWaitlistPosition(int waitlistPosition) {
        this.waitlistPosition = waitlistPosition;
    }

    public boolean onTheWaitlist() {
        // The default of 0, used when the field is absent, means not waitlisted.
        return waitlistID > 0;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isBooked() {
        // A null status is never booked.
        if (status != null) {
            for (int bookedId : BOOKED_STATUS_IDS) {
                if (status.getId() == bookedId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once the class has ended.
     */
    public boolean hasClassPassed() {
        // A null end date never counts as passed. The check uses the device clock at the time of
        // the call.
        return endDate != null && endDate.before(new Date());
    }

    public Location getLocation() {
        return location;
    }

    public Staff getStaff() {
        return staff;
    }

    public Visit[] getVisits() {
        return visits;
    }

    public void setVisits(Visit[] visits) {
        this.visits = visits;
    }
}
