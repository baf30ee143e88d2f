/*
 * Base SOAP result holding one Client; the field is null until set.
 */
package com.weldaza.fma.model;

public class GetClientsResponse extends BaseMindBodyResponse {

    private Client client;

    public void setClient(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
