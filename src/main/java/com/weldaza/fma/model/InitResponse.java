package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * The studio's gyms and whether there are none, one or several to choose from.
 */
public class InitResponse {

    /**
     * Set separately from the gym list; nothing here checks that the status and the list agree.
     */
    public enum Status {
        NO_GYMS_AVAILABLE,
        HAS_EXACTLY_A_GYM,
        HAS_MANY_GYMS
    }

    private Status status;
    private ArrayList<Gym> gyms;

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }

    /**
     * Null when there are no gyms.
     */
    public ArrayList<Gym> getGyms() {
        return gyms;
    }
}
