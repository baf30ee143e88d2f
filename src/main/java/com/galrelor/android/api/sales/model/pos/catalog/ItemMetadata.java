package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * One key/value entry of a metadata template, e.g. "Online" = "25.00" in "Pricing".
 */
public class ItemMetadata {

    private String key;
    /**
     * Values are always text, even prices such as "25.00", so callers have to parse them.
     */
    private String value;
    private ItemMetadataRule[] rules;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ItemMetadataRule[] getRules() {
        return rules;
    }
}
