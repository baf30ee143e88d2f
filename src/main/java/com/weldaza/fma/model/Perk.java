/*
 * Describes one rewards perk and lets it pass between Android components as a Parcel or through
 * Java serialization. The Parcel constructor must read fields in the order writeToParcel writes
 * them: id, status, points, the connect flag, title, type. The type is kept as raw text and
 * classified by isEarn and isRedeem.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A rewards perk: an EARN perk gives points, a REDEEM perk costs them.
 */
public class Perk implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both type constants are matched ignoring case. A null or unrecognised type makes isEarn and
     * isRedeem both false, and no type makes both true.
     */
    private static final String TYPE_EARN = "EARN";
    private static final String TYPE_REDEEM = "REDEEM";

    private int id;
    private String status;
    private int points;
    private boolean canConnect;
    private String title;
    private String type;

    public Perk() {
    }

    /**
     * Must mirror writeToParcel field by field. Adding a field means adding it at the same
     * position on both sides, or every later read picks up the wrong value.
     */
    protected Perk(Parcel in) {
        id = in.readInt();
        status = in.readString();
        points = in.readInt();
        // The flag travels as one byte, written as 1 or 0 below. Any nonzero byte reads back as
        // true.
        canConnect = in.readByte() != 0;
        title = in.readString();
        type = in.readString();
    }

    public static final Creator<Perk> CREATOR = new Creator<Perk>() {
        @Override
        public Perk createFromParcel(Parcel in) {
            return new Perk(in);
        }

        @Override
        public Perk[] newArray(int size) {
            return new Perk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeInt(points);
        dest.writeByte((byte) (canConnect ? 1 : 0));
        dest.writeString(title);
        dest.writeString(type);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * True for perks earned by connecting a social account, which the app does not offer.
     */
    public boolean isCanConnect() {
        return canConnect;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Calling equalsIgnoreCase on the constant keeps a null type from throwing.
     */
    public boolean isEarn() {
        return TYPE_EARN.equalsIgnoreCase(type);
    }

    public boolean isRedeem() {
        return TYPE_REDEEM.equalsIgnoreCase(type);
    }
}
