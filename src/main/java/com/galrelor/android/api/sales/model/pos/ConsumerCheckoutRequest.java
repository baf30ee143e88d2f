package com.galrelor.android.api.sales.model.pos;

/**
 * Body of the checkout call; the cart on the server holds everything to be bought, so the body
 * carries no fields of its own yet.
 */
public class ConsumerCheckoutRequest {
}
