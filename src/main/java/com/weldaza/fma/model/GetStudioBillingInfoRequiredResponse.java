/*
 * Adds a client alert list to the inherited response fields; the setter stores the list reference
 * and the getter returns it unchanged.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

    private List<ClientAlert> clientAlerts;

    public void setClientAlerts(List<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }

    public List<ClientAlert> getClientAlerts() {
        return clientAlerts;
    }
}
