/*
 * Plain bean for one push message: text, location and creation time, plus an id and a read flag
 * that can be set but have no getters here.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A push message the studio sent to this device, as listed by the messages call.
 */
public class GCMMessage {

    private int id;
    /**
     * read is a primitive boolean, so a message whose flag was never set counts as unread (false).
     */
    private boolean read;
    private String text;
    private String location;
    private Date dateCreated;

    public void setId(int id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
