/*
 * Builds relative API paths for two route families, the /api2 and /gcm routes and the /v1/business
 * JSON routes, by inserting ids into fixed templates. None of them add a server host;
 * BaseRequest.buildUrl prefixes it for the /v1 paths its subclasses use.
 */
package com.weldaza.fma.network.urls;

import java.util.Locale;

public class ApiUrls {
    public static String allGymUrl(String version) {
        // A null Locale makes String.format apply no localization, so the version text is inserted
        // as is.
        return String.format((Locale) null, "/api2/all_gym/%1$s", version);
    }

    public static String checkUserUrl(String email, String appVersion, int build) {
        // The build number uses %d, which with no locale prints plain digits, so build 42 gives
        // build=42.
        return String.format((Locale) null, "/api2/check_user/%1$s?appVersion=%2$s&build=%3$d", email, appVersion, build);
    }

    public static String gymUrl(String gymId) {
        return String.format((Locale) null, "/api2/gym/%1$s", gymId);
    }

    public static String promosUrl(String email, long timestamp) {
        return String.format((Locale) null, "/api2/promos/%1$s/%2$d", email, timestamp);
    }

    public static String registerDeviceUrl() {
        return "/gcm/registerDevice";
    }

    public static String unregisterDeviceUrl() {
        return "/gcm/unRegisterDevice";
    }

    /**
     * Assembles the query by hand: for gym 7, device abc and page 2 the result is
     * /api2/getAndroidMessages?gymid=7&deviceid=abc&page=2, while a page of 0 or less leaves the
     * page parameter out.
     */
    public static String androidMessagesUrl(String gymId, String deviceId, int nextPage) {
        StringBuilder builder = new StringBuilder();
        builder.append("gymid=");
        builder.append(gymId);
        builder.append("&deviceid=");
        builder.append(deviceId);
        if (nextPage > 0) {
            builder.append("&page=");
            builder.append(nextPage);
        }
        return String.format(Locale.US, "%1$s?%2$s", "/api2/getAndroidMessages", builder.toString());
    }

    public static String perkUrl(String businessId) {
        // Locale.US keeps the output the same whatever the device locale is; only strings are
        // inserted, through %s.
        return String.format(Locale.US, "/v1/business/%1$s/perk.json", businessId);
    }

    public static String connectionUrl(String businessId, String 
            connectionId) {
        return String.format(Locale.US, "/v1/business/%1$s/connection/%2$s.json", businessId, connectionId);
    }

    public static String customerUrl(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/customer.json", businessId);
    }

    public static String referralUrl(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/referral.json", businessId);
    }

    public static String connectionsUrl(String businessId) {
        // Differs from connectionUrl by having no connection id: business 5 gives
        // /v1/business/5/connection.json.
        return String.format(Locale.US, "/v1/business/%1$s/connection.json", businessId);
    }

    public static String voucherUrl(String businessId, String connectionId) {
        return String.format(Locale.US, "/v1/business/%1$s/connection/%2$s/voucher.json", businessId, connectionId);
    }

}
