package com.weldaza.fma.model;

/**
 * An alert the studio sets on clients, such as missing billing info.
 */
public class ClientAlert {

    private Integer id;
    private String name;

    /**
     * Alert kinds the app acts on; the kind is told by the alert's name.
     */
    public enum ClientAlertType {
        MISSING_BILLING_INFO, OTHER
    }

    public ClientAlertType getType() {
        // Matches the name ignoring case, so "MISSING BILLING INFO" counts too; a null or any
        // other name gives OTHER.
        return "Missing Billing Info".equalsIgnoreCase(name) ? ClientAlertType.MISSING_BILLING_INFO : ClientAlertType.OTHER;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
