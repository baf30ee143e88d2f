package com.galrelor.android.api.sales.model.pos.packages;

/**
 * Handle of a catalog feed being built on the server: its id and how many seconds it stays
 * valid.
 */
public class CatalogFeedReference {

    private String catalogFeedId;
    /**
     * Seconds of validity. 0 when the response omits it.
     */
    private int expiresIn;

    public String getCatalogFeedId() {
        return catalogFeedId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
