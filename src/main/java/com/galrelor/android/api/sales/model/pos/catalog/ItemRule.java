package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A sales rule of an item, e.g. "LocationRestrictions" with the location ids it is sold at.
 */
public class ItemRule {

    private String rule;
    /**
     * Values are text even when they are ids, such as location ids.
     */
    private String[] values;

    public String getRule() {
        return rule;
    }

    public String[] getValues() {
        return values;
    }
}
