package com.weldaza.fma.model;

/**
 * One item of a client purchase; the sale it belongs to carries the date.
 */
public class SaleItem {

    private Sale sale;

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }
}
