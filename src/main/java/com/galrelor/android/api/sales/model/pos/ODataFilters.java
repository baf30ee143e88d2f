package com.galrelor.android.api.sales.model.pos;

/**
 * Filters of a catalog feed: either a raw $filter query or a grouping of filter segments.
 */
public class ODataFilters {

    /**
     * Segments joined by one logical operator ("and" or "or").
     */
    public static class FilterGrouping {
        private String operator;
        private FilterSegment[] segments;

        /**
         * The segments' filter strings joined by the operator, e.g. "price gt 10 and name eq 'Yoga'".
         */
        public String toFilterString() {
            StringBuilder filter = new StringBuilder();
            if (segments != null) {
                for (FilterSegment segment : segments) {
                    // The operator goes only between segments: one segment gets no operator, and
                    // no segments give "".
                    if (filter.length() > 0) {
                        filter.append(' ').append(operator).append(' ');
                    }
                    filter.append(segment.toFilterString());
                }
            }
            return filter.toString();
        }
    }

    /**
     * One comparison: field, operator ("eq", "gt", ...) and value; text values are quoted.
     */
    public static class FilterSegment {
        private final String field;
        private final String operator;
        private final Object value;

        public FilterSegment(String field, String operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public Object getValue() {
            return value;
        }

        public String toFilterString() {
            // Each ' is doubled inside the quotes, for example O'Neil becomes 'O''Neil'. Numbers,
            // booleans and null are written bare.
            String valueText = value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
            return field + " " + operator + " " + valueText;
        }
    }

    /**
     * filterGrouping is never set in this class's code, so it stays null after the raw-query
     * constructor.
     */
    private String rawQuery;
    private FilterGrouping filterGrouping;

    /**
     * Filters given as a raw $filter query.
     */
    public ODataFilters(String rawQuery) {
        this.rawQuery = rawQuery;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public FilterGrouping getFilterGrouping() {
        return filterGrouping;
    }
}
