/*
 * Serializable bean for the studio's contact card: addresses, phone, email, social links, per-day
 * hours, extra links, coordinates and the site and location ids. It also implements ApiSession, so
 * it can be passed wherever that interface is expected. Since the class is not abstract, any
 * abstract methods ApiSession declares must be among the getters and setters shown here. The whole
 * card, with its extra links, is written and read by standard Java serialization.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.session.ApiSession;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The studio's contact card from the gym info: address, opening hours per weekday, links and the
 * backend site and location ids (as text).
 */
public class Contact implements Serializable, ApiSession {

    /**
     * The fixed id 1L keeps serialized contacts readable while the fields stay compatible;
     * changing it breaks reading older stored copies.
     */
    private static final long serialVersionUID = 1L;

    private String address;
    private String address2;
    private String comments;
    private String email;
    private String facebook;
    /**
     * Each weekday's hours are one free-text string, with no parsing or checking, so a display
     * shows exactly what was stored.
     */
    private String friday;
    /**
     * The site and location ids are kept as strings; Integer.parseInt on a null or non-digit value
     * throws NumberFormatException.
     */
    private String locationid;
    private String monday;
    private String phone;
    private String saturday;
    private String siteid;
    private String sunday;
    private String thursday;
    private String title;
    private String tuesday;
    private String twitter;
    private String wednesday;
    private String website;
    /**
     * The field is declared as ArrayList rather than List because ArrayList is Serializable and
     * List alone is not; ExtraLink is Serializable too, so the whole list serializes with the
     * contact.
     */
    private ArrayList<ExtraLink> extraLinks;
    /**
     * The coordinates are primitive doubles, so a contact with no position set reads 0.0, 0.0, and
     * these fields alone cannot tell that apart from a real point at those values.
     */
    private double latitude;
    private double longitude;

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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public ArrayList<ExtraLink> getExtraLinks() {
        // Returns the stored list itself, so adding or removing links through it changes this
        // contact.
        return extraLinks;
    }

    public void setExtraLinks(ArrayList<ExtraLink> extraLinks) {
        this.extraLinks = extraLinks;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
