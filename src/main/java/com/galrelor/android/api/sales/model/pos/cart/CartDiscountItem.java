package com.galrelor.android.api.sales.model.pos.cart;

/**
 * A discount applied to the cart from a recovery id; the app reads nothing from it yet.
 */
public class CartDiscountItem {
}
