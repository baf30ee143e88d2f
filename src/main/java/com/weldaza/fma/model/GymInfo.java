/*
 * Holds a gym's identifier, contact details, settings, promotion groups and live-edit data, and
 * derives numeric site and location ids from the contact's string values. Both ids are parsed on
 * first read and cached in transient fields. setContact clears these fields, so the next read
 * parses the new contact. Because the fields are transient, they are null after deserialization
 * and are parsed again on demand.
 */
package com.weldaza.fma.model;

import android.text.TextUtils;

import com.galrelor.android.util.log.Logger;

import java.io.Serializable;
import java.util.List;

public class GymInfo implements Serializable {

    private static final long serialVersionUID = 6016333513054812001L;

    private String gymId;

    private Contact contact;

    private GymSettings settings;

    private List<PromosGroup> promosGroups;

    private GymLiveEdit liveEdit;
    /**
     * Null means the value is not yet computed; once set, it is returned without reading the
     * contact again.
     */
    private transient Integer siteId;
    private transient Integer siteLocationId;

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
        // reset the cached site and location ids
        siteId = null;
        siteLocationId = null;
    }

    public GymSettings getSettings() {
        return settings;
    }

    public void setSettings(GymSettings settings) {
        this.settings = settings;
    }

    public List<PromosGroup> getPromosGroups() {
        return promosGroups;
    }

    public void setPromosGroups(List<PromosGroup> promosGroups) {
        this.promosGroups = promosGroups;
    }

    public GymLiveEdit getLiveEdit() {
        return liveEdit;
    }

    public void setLiveEdit(GymLiveEdit liveEdit) {
        this.liveEdit = liveEdit;
    }

    @Override
    public String toString() {
        return "GymInfo[gymId=" + gymId + ", contact= " + contact + ", settings=" + settings + ", promosGroups=" + promosGroups
                + ", liveEdit=" + liveEdit + "]";
    }

    public int getSiteId() {
        if (siteId == null) {
            if (getContact() == null || TextUtils.isEmpty(getContact().getSiteid())) {
                // Zero stands for a missing or empty site id. The same value is cached when the
                // string does not parse; for example, "abc" logs an error and yields 0.
                siteId = 0;
            } else {
                try {
                    // Integer.valueOf accepts only an optional sign and decimal digits, so a value
                    // with surrounding spaces also ends up as 0.
                    siteId = Integer.valueOf(getContact().getSiteid());
                } catch (NumberFormatException nfe) {
                    Logger.error(nfe, "Could not parse siteId string: %s", getContact().getSiteid());
                    siteId = 0;
                }
            }
        }
        // Unboxing here cannot meet null, because every branch above assigns the cache.
        return siteId;
    }

    public int getSiteLocationId() {
        if (siteLocationId == null) {
            if (getContact() == null || TextUtils.isEmpty(getContact().getLocationid())) {
                // A missing or unparseable location id becomes -1 rather than the 0 used for the
                // site id; for example, "12" parses to 12 and is cached.
                siteLocationId = -1;
            } else {
                try {
                    siteLocationId = Integer.valueOf(getContact().getLocationid());
                } catch (NumberFormatException nfe) {
                    Logger.error(nfe, "Could not parse siteLocationId string: %s", getContact().getLocationid());
                    siteLocationId = -1;
                }
            }
        }
        return siteLocationId;
    }
}
