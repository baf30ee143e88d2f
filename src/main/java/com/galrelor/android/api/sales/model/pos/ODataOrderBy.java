package com.galrelor.android.api.sales.model.pos;

/**
 * Ordering of a catalog feed by one field, ascending or descending.
 */
public class ODataOrderBy {

    private String field;
    private boolean descending;

    /**
     * The $orderby value, e.g. "name asc".
     */
    public String build() {
        // descending defaults to false, which gives ascending order.
        return field + (descending ? " desc" : " asc");
    }
}
