package com.galrelor.android.api.sales.model.pos.cart;

/**
 * Body of abandoning the cart: why, with a note.
 */
public class CartAbandonReason {

    private static final String REASON_RESET = "Reset";

    /**
     * Both fields stay null until setAsReset, which is the only way to set them here.
     */
    private String reason;
    private String note;

    /**
     * Marks the cart as reset (emptied to start over) for the given note; returns this reason.
     */
    public CartAbandonReason setAsReset(String note) {
        this.reason = REASON_RESET;
        this.note = note;
        return this;
    }
}
