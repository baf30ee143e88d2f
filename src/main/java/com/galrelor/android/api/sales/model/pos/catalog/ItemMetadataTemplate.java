package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A named group of metadata entries ("Pricing", "GiftCard", "ContractItem", ...).
 */
public class ItemMetadataTemplate {

    private String name;
    /**
     * Null when the response omits the entries.
     */
    private ItemMetadata[] metadata;

    public String getName() {
        return name;
    }

    public ItemMetadata[] getMetadata() {
        return metadata;
    }
}
