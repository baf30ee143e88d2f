package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A page of a catalog feed. While the server still builds the feed its status is "Pending" and
 * the page is fetched again.
 */
public class CatalogFeedResponse {

    private static final String STATUS_PENDING = "Pending";

    private String status;
    private CatalogItemOrPackageContainer[] items;
    private String catalogFeedId;
    private long expirationTime;

    public boolean requestPending() {
        // Compared ignoring case. A null status counts as not pending.
        return STATUS_PENDING.equalsIgnoreCase(status);
    }

    public CatalogItemOrPackageContainer[] getItems() {
        return items;
    }

    public void setCatalogFeedId(String catalogFeedId) {
        this.catalogFeedId = catalogFeedId;
    }

    /**
     * Stamps when the feed runs out: now plus its lifetime less a safety margin, both in seconds.
     */
    public void setExpirationTime(int expiresIn, int marginSeconds) {
        // Example: expiresIn 300 with margin 30 gives now + 270,000 ms. A margin larger than the
        // lifetime gives now, never a time in the past. 1000L makes the multiplication long, which
        // avoids int overflow.
        expirationTime = System.currentTimeMillis() + Math.max(0, expiresIn - marginSeconds) * 1000L;
    }
}
