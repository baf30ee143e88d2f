/*
 * Base SOAP result listing the required client fields as strings; the getter returns the stored
 * list, which is null until set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetRequiredClientFieldsResponse extends BaseMindBodyResponse {

    private List<String> requiredClientFields;

    public void setRequiredClientFields(List<String> requiredClientFields) {
        this.requiredClientFields = requiredClientFields;
    }

    public List<String> getRequiredClientFields() {
        return requiredClientFields;
    }
}
