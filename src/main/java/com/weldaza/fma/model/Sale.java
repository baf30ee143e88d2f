package com.weldaza.fma.model;

import java.util.Date;

/**
 * A sale (purchase transaction) of the client.
 */
public class Sale {

    /**
     * Sale is not Serializable, unlike most models here.
     */
    private Date saleDate;

    public Date getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }
}
