/*
 * Holds one gym choice as mutable properties: city, country, state, name and studio text, a string
 * id, numeric studio and location ids and a favorite flag, each stored by its setter without
 * checks.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio location the app can be pointed at; the list is kept serialized in the preferences.
 */
public class Gym implements Serializable {

    /**
     * Java serialization compares this id with the one in stored data; changing it makes gym lists
     * saved before the change fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String city;
    private String country;
    private String id;
    private String name;
    private String state;
    private String studio;
    /**
     * The numeric ids are primitives and read 0 until set, unlike the String id, which starts
     * null.
     */
    private int studioID;
    private int locationID;
    /**
     * False until setFavorite(true) runs.
     */
    private boolean favorite;

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public int getStudioID() {
        return studioID;
    }

    public void setStudioID(int studioID) {
        this.studioID = studioID;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
