package com.galrelor.domain;

/**
 * A studio site the member has an account at.
 */
public class UserSite {

    private int siteId;

    /**
     * Reads 0 when siteId was never set.
     */
    public int getSiteId() {
        return siteId;
    }
}
