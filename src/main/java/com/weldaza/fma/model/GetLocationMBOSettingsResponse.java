/*
 * Base SOAP result carrying one LocationMBOSettings; status and errors come from the inherited
 * fields.
 */
package com.weldaza.fma.model;

public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

    private LocationMBOSettings locationSettings;

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
    }

    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }
}
