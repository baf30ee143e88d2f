package com.galrelor.android.api.sales.model.pos.cart;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;

import java.math.BigDecimal;

/**
 * The member's cart at a site: its items, the payments applied and the totals.
 */
public class Cart {

    /**
     * The cart's amounts; total is what has to be paid.
     */
    public static class Totals {
        /**
         * BigDecimal keeps the total exact. Null when the response omits it.
         */
        private BigDecimal total;

        public BigDecimal getTotal() {
            return total;
        }
    }

    private CartState state;
    /**
     * items and payments are null, not empty arrays, when the response omits them.
     */
    private CartItem[] items;
    private CartPaymentItem[] payments;
    private Totals totals;

    public CartItem[] getItems() {
        return items;
    }

    public CartPaymentItem[] getPayments() {
        return payments;
    }

    public Totals getTotals() {
        return totals;
    }
}
