package com.weldaza.fma.model;

/**
 * Answer to the rewards balance call: the member's connection with its point balance.
 */
public class GetBalanceResponse extends PKVGenericResponse {

    /**
     * Stays null when setEntity was never called.
     */
    private PKVEntity entity;

    public PKVEntity getEntity() {
        return entity;
    }

    public void setEntity(PKVEntity entity) {
        this.entity = entity;
    }
}
