package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A choice offered with an item (for gift cards the "GiftCardLayoutId" layouts).
 */
public class ItemOption {

    /**
     * Names the kind of option, for example "GiftCardLayoutId" for gift card layouts.
     */
    private String metadataType;
    private ItemOptionItem[] items;

    public String getMetadataType() {
        return metadataType;
    }

    public ItemOptionItem[] getItems() {
        return items;
    }
}
