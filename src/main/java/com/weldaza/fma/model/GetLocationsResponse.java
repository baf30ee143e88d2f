/*
 * Base SOAP result holding a list of Location values; the getter returns that same list.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetLocationsResponse extends BaseMindBodyResponse {

    private List<Location> locations;

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
