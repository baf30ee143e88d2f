package com.galrelor.android.api.sales.model.pos.cart;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;

/**
 * A catalog item placed in the cart, under the cart's own item id.
 */
public class CartItem {

    /**
     * The cart's own id for this line, which is what the cart item URL takes.
     */
    private String id;
    private CatalogItem item;

    public String getId() {
        return id;
    }

    public CatalogItem getItem() {
        return item;
    }

    public void setItem(CatalogItem item) {
        this.item = item;
    }
}
