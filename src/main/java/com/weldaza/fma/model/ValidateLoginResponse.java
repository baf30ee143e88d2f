/*
 * Adds a login guid and the client record to the base response fields. In this class both can be
 * set but not read.
 */
package com.weldaza.fma.model;

public class ValidateLoginResponse extends BaseMindBodyResponse {

    private String guid;

    private Client client;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
