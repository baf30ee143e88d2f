/*
 * Holds an instructor that Android can parcel: writeToParcel writes id, first name and last name,
 * and the Parcel constructor, reached through CREATOR, reads them in that same order.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An instructor as the identity service describes a class's staff.
 */
public class Staff implements Parcelable {

    private int id;
    private String firstName;
    private String lastName;

    protected Staff(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
    }

    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }

    public int getId() {
        return id;
    }

    /**
     * First and last name separated by a space, leaving out a missing part.
     */
    public String getFullName() {
        // Examples: null and "Lee" give "Lee", "Ann" and null give "Ann", both null give "", so
        // the result is never null.
        if (firstName == null) {
            return lastName != null ? lastName : "";
        }
        return lastName != null ? firstName + " " + lastName : firstName;
    }
}
