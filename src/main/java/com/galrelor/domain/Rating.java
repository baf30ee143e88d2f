/*
 * A serializable value object for one member's rating of a visit, with read-only getters and a
 * helper that shortens the reviewer's name for display.
 */
package com.galrelor.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A member's star rating and review of a visit.
 */
public class Rating implements Serializable {

    private long id;
    private long visitId;
    private String visitName;
    private String staffName;
    private int rating;
    private String reviewText;
    private Date createdDate;
    private String userFirstName;
    private String userLastName;
    private String userImageUrl;

    public long getId() {
        return id;
    }

    public long getVisitId() {
        return visitId;
    }

    public String getVisitName() {
        return visitName;
    }

    public String getStaffName() {
        return staffName;
    }

    public int getRating() {
        return rating;
    }

    public String getReviewText() {
        return reviewText;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * The reviewer as first name and last initial, e.g. "Jane D.".
     */
    public String getUserFirstNameLastInitial() {
        // A null first name becomes the empty string. With a last name, a space, the last name's
        // first character and a dot are appended. So a null first name and a last name starting
        // with K gives " K.", with a leading space. A null or empty last name leaves only the
        // first name.
        String name = userFirstName != null ? userFirstName : "";
        if (userLastName != null && !userLastName.isEmpty()) {
            name += " " + userLastName.charAt(0) + ".";
        }
        return name;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }
}
