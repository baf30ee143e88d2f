/*
 * Builds every sales API address as the environment's base URL followed by a site-scoped path,
 * re-reading the environment from SalesApi on each call. Most methods pass a format string and
 * arguments to the shared url helper, and free-text ids go through Uri.encode before landing in a
 * path segment or query value. The catalog feed method instead parses the built address and
 * appends its query parameters with a Uri.Builder.
 */
package com.galrelor.android.api.sales.config;

import android.net.Uri;

import com.galrelor.android.api.odata.ODataUris;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;

import java.util.Locale;

/**
 * URLs of the sales API, under the base URL of SalesApi's environment.
 */
public class SalesUrls {

    /**
     * Appends the path straight onto the base URL, which is read from settings on each call, so
     * the base must end with '/'; siteId 12 with "sites/%d/cart" gives the base plus
     * "sites/12/cart".
     */
    private static String url(String pathFormat, Object... args) {
        // Locale.US keeps %d in ASCII digits whatever the device locale, since some locales format
        // numbers with other digit characters.
        return SalesApi.getEnvironment().getBaseUrl() + String.format(Locale.US, pathFormat, args);
    }

    public static String getPaymentMethodsUrl(int siteId) {
        return url("sites/%d/paymentmethods", siteId);
    }

    public static String getPaymentMethodUrl(String paymentId, int siteId) {
        // Encoding keeps an id containing '/', '?' or '#' inside one path segment instead of
        // splitting the path or starting a query.
        return url("sites/%d/paymentmethods/%s", siteId, Uri.encode(paymentId));
    }

    public static String getCreditCardPaymentUrl(int siteId) {
        return url("sites/%d/paymentmethods/creditcards", siteId);
    }

    public static String getPaymentConfigurationUrl(int siteId) {
        return url("sites/%d/paymentconfiguration", siteId);
    }

    public static String getCartUrl(int siteId) {
        return url("sites/%d/cart", siteId);
    }

    public static String getCartItemsUrl(int siteId) {
        return url("sites/%d/cart/items", siteId);
    }

    public static String getCartItemUrl(int siteId, String itemId) {
        return url("sites/%d/cart/items/%s", siteId, Uri.encode(itemId));
    }

    public static String getCartPaymentsUrl(int siteId) {
        return url("sites/%d/cart/payments", siteId);
    }

    public static String getCartPaymentUrl(String paymentMethodId, int siteId) {
        return url("sites/%d/cart/payments/%s", siteId, Uri.encode(paymentMethodId));
    }

    public static String getCheckoutUrl(int siteId) {
        return url("sites/%d/cart/checkout", siteId);
    }

    public static String getCartPackagesUrl(int siteId) {
        return url("sites/%d/cart/packages", siteId);
    }

    public static String getCartDiscountsUrl(int siteId) {
        return url("sites/%d/cart/discounts", siteId);
    }

    public static String getCartDiscountUrl(int siteId, String discountCodeId) {
        return url("sites/%d/cart/discounts/%s", siteId, Uri.encode(discountCodeId));
    }

    public static String getContractSignatureUrl(int siteId, String contractId) {
        return url("sites/%d/cart/contracts/%s/signature", siteId, Uri.encode(contractId));
    }

    /**
     * Asks for a new catalog feed, with the filters as $filter and the ordering as $orderby.
     */
    public static String getCatalogFeedUrl(int siteId, ODataFilters filters, ODataOrderBy orderBy) {
        // Parsing first lets the builder append the query parameters with its own encoding, unlike
        // the hand-written query strings further down.
        Uri.Builder builder = Uri.parse(url("sites/%d/catalogfeeds", siteId)).buildUpon();
        ODataUris.addFilterParam(builder, filters);
        ODataUris.addOrderByParam(builder, orderBy);
        return builder.build().toString();
    }

    public static String getAppointmentSearchUrl(int siteId) {
        return url("sites/%d/catalogfeeds/appointments", siteId);
    }

    public static String getCategoryCatalogFeedUrl(int siteId, int categoryId, CServiceCategoryType type) {
        // String.valueOf gives the enum constant name, e.g. type=GiftCard; a null type becomes the
        // text "null".
        return url("sites/%d/catalogfeeds/categories/%d?type=%s", siteId, categoryId, Uri.encode(String.valueOf(type)));
    }

    public static String getCatalogFeedPageUrl(int siteId, String catalogFeedId, int startIndex, int takeSize) {
        return url("sites/%d/catalogfeeds/%s?skip=%d&take=%d", siteId, Uri.encode(catalogFeedId), startIndex, takeSize);
    }
}
