/*
 * Holds one studio location's identifiers, address parts, coordinates and descriptive text. It
 * moves between screens by writing every field to an Android Parcel and reading them back in the
 * same order through the protected constructor that CREATOR calls. It is also Serializable, so the
 * same object can be stored with Java serialization under its fixed serialVersionUID.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A studio location. Parcelable for screens, serializable for the stored session.
 */
public class Location implements Parcelable, Serializable {

    /**
     * Java serialization checks this id against stored data; changing it makes earlier stored
     * locations unreadable.
     */
    private static final long serialVersionUID = -2291517530286412640L;

    private Integer id;
    private Integer siteId;
    private String businessDescription;
    private Integer facilitySquareFeet;
    private Integer treatmentRooms;
    private Boolean hasClasses;
    private String name;
    private String address;
    private String address2;
    private String phone;
    private String city;
    private String stateProvCode;
    private String postalCode;
    private Double latitude;
    private Double longitude;
    private String description;

    /**
     * Builds an empty location with every field null; the Parcel constructor below is the other
     * way to build one.
     */
    public Location() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    public void setFacilitySquareFeet(Integer facilitySquareFeet) {
        this.facilitySquareFeet = facilitySquareFeet;
    }

    public void setTreatmentRooms(Integer treatmentRooms) {
        this.treatmentRooms = treatmentRooms;
    }

    public void setHasClasses(Boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateProvCode(String stateProvCode) {
        this.stateProvCode = stateProvCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Only id, siteId and name appear; a location with id 5, siteId 7 and name Main prints
        // Location [id=5, siteId=7, name=Main].
        return "Location [id=" + id + ", siteId=" + siteId + ", name=" + name + "]";
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so a null Integer, Boolean or Double
        // survives the round trip as null instead of becoming 0 or false.
        dest.writeValue(this.id);
        dest.writeValue(this.siteId);
        // writeString also accepts null, and readString gives it back as null.
        dest.writeString(this.businessDescription);
        dest.writeValue(this.facilitySquareFeet);
        dest.writeValue(this.treatmentRooms);
        dest.writeValue(this.hasClasses);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.address2);
        dest.writeString(this.phone);
        dest.writeString(this.city);
        dest.writeString(this.stateProvCode);
        dest.writeString(this.postalCode);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.description);
    }

    protected Location(Parcel in) {
        // readValue returns Object, so each boxed field is cast back; if the read sequence ever
        // differs from the write sequence, values land in the wrong fields or a cast throws
        // ClassCastException.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.siteId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.businessDescription = in.readString();
        this.facilitySquareFeet = (Integer) in.readValue(Integer.class.getClassLoader());
        this.treatmentRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hasClasses = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.name = in.readString();
        this.address = in.readString();
        this.address2 = in.readString();
        this.phone = in.readString();
        this.city = in.readString();
        this.stateProvCode = in.readString();
        this.postalCode = in.readString();
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.description = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Location objects from a
     * Parcel; createFromParcel delegates to the protected constructor.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new Location[size];
        }
    };
}
