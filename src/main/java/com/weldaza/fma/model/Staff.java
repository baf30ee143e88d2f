/*
 * Describes a staff member by id and name. It can be passed as a Parcel or through Java
 * serialization, which ScheduleItem and Visit use when they write it. A comparator factory
 * supplies a name ordering for sorting lists of staff.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A staff member (instructor) of the studio.
 */
public class Staff implements Parcelable, Serializable {

    private static final long serialVersionUID = 7206314955146385107L;

    private Long id;
    private String name;

    public Staff() {
    }

    /**
     * Orders staff by name, ignoring case; a null staff or name sorts after a named one.
     */
    public static Comparator<Staff> getComparatorByName() {
        // Builds a new stateless comparator on each call. The same instance can be reused across
        // sorts.
        return new Comparator<Staff>() {

            @Override
            public int compare(Staff lhs, Staff rhs) {
                // Worked order: names "bob", null and "Alice" sort as Alice, bob, then the unnamed
                // one. compareToIgnoreCase puts A before b, and a missing name returns 1 against
                // any named one.
                String lhsName = lhs != null ? lhs.getName() : null;
                String rhsName = rhs != null ? rhs.getName() : null;
                if (lhsName == null && rhsName == null) {
                    return 0;
                } else if (lhsName == null) {
                    return 1;
                } else if (rhsName == null) {
                    return -1;
                }
                return lhsName.compareToIgnoreCase(rhsName);
            }
        };
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Used for logging and debugging. It shows the id and name as they are, including the text
        // "null" when either is unset.
        return "Staff [id=" + id + ", name=" + name + "]";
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
        dest.writeValue(this.id);
        dest.writeString(this.name);
    }

    protected Staff(Parcel in) {
        // readValue rebuilds the boxed Long that writeValue tagged, including null, and it must
        // come before the name read to match the write order.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Staff> CREATOR = new Parcelable.Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel source) {
            return new Staff(source);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };
}
