/*
 * Base SOAP result with the referral types as plain strings; the getter returns the stored list
 * itself.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    private List<String> clientReferralTypes;

    public void setClientReferralTypes(List<String> clientReferralTypes) {
        this.clientReferralTypes = clientReferralTypes;
    }

    public List<String> getClientReferralTypes() {
        return clientReferralTypes;
    }
}
