/*
 * Adds a list of waitlist entries to the inherited response fields; the setter keeps the given
 * reference and the getter hands it back.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {

    private List<WaitlistEntry> waitlistEntries;

    public void setWaitlistEntries(List<WaitlistEntry> waitlistEntries) {
        this.waitlistEntries = waitlistEntries;
    }

    public List<WaitlistEntry> getWaitlistEntries() {
        return waitlistEntries;
    }
}
