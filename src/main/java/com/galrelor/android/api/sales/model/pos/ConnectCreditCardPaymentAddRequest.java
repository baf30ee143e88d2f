package com.galrelor.android.api.sales.model.pos;

/**
 * Body of adding a new credit card as a payment method, as AddPaymentCardActivity enters it.
 */
public class ConnectCreditCardPaymentAddRequest {

    private final String cardNumber;
    private final String expirationDate;

    public ConnectCreditCardPaymentAddRequest(String cardNumber, String expirationDate) {
        this.cardNumber = cardNumber;
        this.expirationDate = expirationDate;
    }
}
