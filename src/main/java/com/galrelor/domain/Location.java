package com.galrelor.domain;

/**
 * A studio location as the identity service lists it: id is unique across sites, siteLocationId
 * is the location's number within its site.
 */
public class Location {

    /**
     * No constructor or setter writes these fields, so an unset number reads 0.
     */
    private int id;
    private int siteId;
    private int siteLocationId;
    private String name;

    public int getId() {
        return id;
    }

    public int getSiteId() {
        return siteId;
    }

    public int getSiteLocationId() {
        return siteLocationId;
    }

    public String getName() {
        return name;
    }
}
