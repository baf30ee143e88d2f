package com.galrelor.android.api.sales.model.pos.cart;

/**
 * Where a cart stands: still being filled, paid for, or given up.
 */
public enum CartState {
    /**
     * Names are matched ignoring case when read, so renaming one changes which values parse.
     */
    Open,
    CheckedOut,
    Abandoned
}
