package com.weldaza.fma.model;

import java.util.List;

/**
 * Answer to the rewards vouchers call; "expanded" holds the member's vouchers.
 */
public class PKVGetVouchersResponse extends PKVGenericResponse {

    private List<PKVVoucher> expanded;

    /**
     * Null until setExpanded is called; check before iterating over it.
     */
    public List<PKVVoucher> getExpanded() {
        return expanded;
    }

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }
}
