package com.galrelor.domain;

/**
 * A state or province of a country in the identity service's region list.
 */
public class WorldRegionProvince {

    private String code;
    private String name;

    /**
     * Nothing here sets code or name, so an unset field reads null.
     */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
