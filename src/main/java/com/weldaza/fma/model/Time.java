/*
 * Wraps one bookable start time as a Parcelable. The date is written as epoch milliseconds, with
 * -1 standing for a missing value.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A bookable start time of an appointment.
 */
public class Time implements Parcelable {

    private Date dateTime;

    public Time() {
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        // Keeps the given Date object itself, so later changes to it by the caller show here.
        this.dateTime = dateTime;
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
        // -1 marks a null date, and the constructor below turns it back into null. A date exactly
        // one millisecond before the epoch would also come back as null.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
    }

    protected Time(Parcel in) {
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
    }

    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel source) {
            return new Time(source);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
