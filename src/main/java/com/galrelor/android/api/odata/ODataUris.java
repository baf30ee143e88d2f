package com.galrelor.android.api.odata;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;
import com.galrelor.android.util.time.FastDateFormat;

import java.util.Locale;

/**
 * Provides utility methods for building Open Data Protocol Uris
 */
public class ODataUris {
    /**
     * Locale.US keeps the digits and separators ASCII on every device. The pattern has no zone or
     * offset, so times are written exactly as the given date's fields.
     */
    private static final FastDateFormat isoDateTimeFormat =
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Appends filters as a $filter parameter to a URI builder
     *
     * @param builder URI builder to append the filter to
     * @param filters Filters to be applied
     * @return URI builder with filters appended
     */
    public static Uri.Builder addFilterParam(Uri.Builder builder, ODataFilters filters) {
        // A null filter set adds nothing, and the builder comes back unchanged.
        if(filters != null)
            appendParam(builder, "$filter", buildFilterString(filters));

        return builder;
    }

    /**
     * Builds the open data filter string.
     * @param filters to build
     * @return the raw query if one is set, otherwise the string of the filter grouping, or an empty string
     */
    public static String buildFilterString (@NonNull ODataFilters filters) {
        // A non-empty raw query wins over any filter grouping, which is then ignored completely.
        if (filters.getRawQuery() != null && !filters.getRawQuery().isEmpty()) {
            return filters.getRawQuery();
        }
        //only build if we have some filters
        if(filters.getFilterGrouping() != null) {
            return filters.getFilterGrouping().toFilterString();
        }
        // An empty result makes appendParam skip the parameter, so no blank $filter is sent.
        return "";

    }

    /**
     * Appends field and direction ordering as an $orderby parameter to a URI builder
     *
     * @param builder URI builder to append the filter to
     * @param orderBy Fields and sort order to be applied
     * @return URI builder with ordering appended
     */
    public static Uri.Builder addOrderByParam(Uri.Builder builder, ODataOrderBy orderBy) {
        // A null ordering adds nothing, and the builder comes back unchanged.
        if(orderBy != null)
            appendParam(builder, "$orderby", orderBy.build());

        return builder;
    }

    /**
     * Helper for appending query string parameters to a builder. Has null tolerance
     * but does perform error checking
     *
     * @param builder URI builder to append the filter to
     * @param key Parameter key
     * @param value Parameter value
     */
    private static void appendParam(Uri.Builder builder, String key, Object value) {
        // String.valueOf turns null into the text "null", so the null check on value below is
        // still needed.
        String strValue = String.valueOf(value);
        // A parameter is added only when the builder, the key and the value are all present and
        // the value's text is not empty. Otherwise the call does nothing.
        if(key != null && !key.isEmpty() && value != null &&
                !strValue.isEmpty() && builder != null) {
            builder.appendQueryParameter(key, String.valueOf(value));
        }
    }
}
