package com.galrelor.android.api.sales.model.pos;

import java.util.Date;

/**
 * Body of adding a new credit card as a payment method, as AddPaymentCardActivity enters it.
 */
public class ConnectCreditCardPaymentAddRequest {

    /**
     * Set only by the constructor. There are no getters, so these values are only read when the
     * body is serialized.
     */
    private final String cardNumber;
    private final Date expirationDate;

    public ConnectCreditCardPaymentAddRequest(String cardNumber, Date expirationDate) {
        this.cardNumber = cardNumber;
        this.expirationDate = expirationDate;
    }
}
