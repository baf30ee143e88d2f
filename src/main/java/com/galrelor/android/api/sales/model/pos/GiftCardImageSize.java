package com.galrelor.android.api.sales.model.pos;

/**
 * The image sizes a gift card layout offers.
 */
public enum GiftCardImageSize {
    /**
     * Declared smallest to largest, so ordinal() and compareTo follow size.
     */
    SMALL,
    MEDIUM,
    LARGE
}
