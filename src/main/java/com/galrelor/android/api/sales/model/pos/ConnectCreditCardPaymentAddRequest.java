package com.galrelor.android.api.sales.model.pos;

/**
 * Body of adding a new credit card as a payment method; its fields come with the screen that
 * enters a card (not in the tree yet).
 */
public class ConnectCreditCardPaymentAddRequest {
}
