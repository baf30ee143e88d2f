/*
 * Base SOAP result holding a list of Resource values; the getter returns the stored list.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetResourcesResponse extends BaseMindBodyResponse {

    private List<Resource> resources;

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public List<Resource> getResources() {
        return resources;
    }
}
