package com.galrelor.android.api.sales.model.payments;

import java.math.BigDecimal;

/**
 * A payment method applied to the cart and the amount it covers.
 */
public class CartPaymentItem {

    /**
     * The part of the cart total a payment covers.
     */
    public static class Consumption {
        /**
         * BigDecimal keeps amounts exact to the cent.
         */
        private BigDecimal amount;

        public BigDecimal getAmount() {
            return amount;
        }
    }

    private PaymentMethod paymentMethod;
    /**
     * Either one is null when the response omits it.
     */
    private Consumption consumption;

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public Consumption getConsumption() {
        return consumption;
    }
}
