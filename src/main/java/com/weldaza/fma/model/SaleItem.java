package com.weldaza.fma.model;

/**
 * One item of a client purchase, what was bought and the amount paid; the sale it belongs to
 * carries the date.
 */
public class SaleItem {

    /**
     * Null until set; the date of this item is read through it.
     */
    private Sale sale;
    private String description;
    /**
     * Boxed: null when no amount was given, so unboxing it unchecked throws.
     */
    private Double amountPaid;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }
}
