/*
 * Groups fixed Android string resource IDs used by the sales module into two nested holder
 * classes, one for common texts and one for expiration messages.
 */
package com.galrelor.android.api.sales;

public final class SalesResourceIds {
    /**
     * String resource IDs of the sales module
     */
    public static final class CommonResourceIds {
        public static final int app_name = 2131165677;

        public static final int first_time_clients = 2131165422;
        public static final int for_all_clients = 2131165423;
        public static final int new_and_existing = 2131165472;

        public static final int num_km = 2131165799;

        public static final int num_mi = 2131165800;
    }

    /**
     * Resource IDs for expiration messages
     */
    public static final class ExpirationResourceIds {
        public static final int expiration_num_days = 2131689476;

        public static final int expiration_num_months = 2131689477;
    }
}
