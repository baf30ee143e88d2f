/*
 * Base SOAP result holding a list of Service values; the getter returns the stored list.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetServicesResponse extends BaseMindBodyResponse {

    private List<Service> services;

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Service> getServices() {
        return services;
    }
}
