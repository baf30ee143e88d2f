/*
 * Holds a rewards member's link to the program and lets it pass between Android components, either
 * as a Parcel or through Java serialization. The Parcel constructor reads the seven fields in
 * exactly the order writeToParcel writes them, so both sides must change together. CREATOR is what
 * the platform calls to rebuild instances and arrays from a Parcel. Status is kept as raw text and
 * is read only through isActive.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The member's connection to the rewards program: name, email, point balance and status.
 */
public class PKVEntity implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matched without regard to case, so "active" or "Active" counts as well.
     */
    private static final String STATUS_ACTIVE = "ACTIVE";

    private String status;
    private String firstName;
    private String lastName;
    private int userId;
    private int lastLocation;
    private int balance;
    private String email;

    public PKVEntity() {
    }

    /**
     * Reads in writeToParcel's order: status, first name, last name, user id, last location,
     * balance, email. Reordering only one side silently swaps values or misreads the stream.
     */
    protected PKVEntity(Parcel in) {
        status = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userId = in.readInt();
        lastLocation = in.readInt();
        balance = in.readInt();
        email = in.readString();
    }

    public static final Creator<PKVEntity> CREATOR = new Creator<PKVEntity>() {
        @Override
        public PKVEntity createFromParcel(Parcel in) {
            return new PKVEntity(in);
        }

        @Override
        public PKVEntity[] newArray(int size) {
            return new PKVEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(userId);
        dest.writeInt(lastLocation);
        dest.writeInt(balance);
        dest.writeString(email);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gives false for a null status and for any text other than ACTIVE in any case. Calling
     * equalsIgnoreCase on the constant keeps a null status from throwing.
     */
    public boolean isActive() {
        return STATUS_ACTIVE.equalsIgnoreCase(status);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLastLocation(int lastLocation) {
        this.lastLocation = lastLocation;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
