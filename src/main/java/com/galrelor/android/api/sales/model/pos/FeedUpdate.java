package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;

/**
 * A change in a catalog feed, carrying the item that can be bought.
 */
public class FeedUpdate {

    /**
     * Null when the update carries no purchasable item.
     */
    private CatalogItem purchaseItem;

    public CatalogItem getPurchaseItem() {
        return purchaseItem;
    }
}
