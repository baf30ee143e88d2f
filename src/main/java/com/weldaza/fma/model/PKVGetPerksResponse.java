/*
 * Adds the list of perks to the shared rewards status and errors. The list stays null until it is
 * set.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * Answer to the rewards perks call.
 */
public class PKVGetPerksResponse extends PKVGenericResponse {

    private List<Perk> perks;

    public List<Perk> getPerks() {
        return perks;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }
}
