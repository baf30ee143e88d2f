/*
 * Adds the list of visits to the base response fields. The list stays null until it is set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class UpdateClientVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public List<Visit> getVisits() {
        return visits;
    }
}
