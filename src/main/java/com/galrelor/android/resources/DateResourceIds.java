package com.galrelor.android.resources;

/**
 * Holds string resource IDs for the shared utility classes.
 */
public final class DateResourceIds {
    /**
     * Resource IDs used for date formatting.
     */
    public static final class DateStringIds {
        /**
         * Fixed ID of the string resource for dates with ordinal indicators. It must match the ID
         * in the app's generated resource table, or lookups will resolve to the wrong string or
         * fail.
         */
        public static final int dates_with_ordinal_indicators = 2131558401;
    }
}
