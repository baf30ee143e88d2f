package com.galrelor.android.api.sales.model.pos.catalog;

import java.util.Map;

/**
 * One choice of an item option, e.g. a gift card layout with its image URLs in the properties.
 */
public class ItemOptionItem {

    private String name;
    private String value;
    /**
     * Extra string data such as image URLs. Null when the response omits it.
     */
    private Map<String, String> properties;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
