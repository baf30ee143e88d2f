package com.weldaza.fma.model;

import java.util.List;

/**
 * Answer to redeeming points for a perk: the vouchers created and the balance left.
 */
public class PKVRedeemPointsResponse extends PKVGenericResponse {

    private List<PKVVoucher> expanded;
    /**
     * Primitive, so a response that never sets the balance reads as 0.
     */
    private int balance;

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
