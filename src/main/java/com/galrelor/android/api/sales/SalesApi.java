/*
 * Wraps sales endpoints as static methods. Each method builds a Volley request from a SalesUrls
 * address, a response class to parse into, the default headers and, where present, a body
 * serialized by JsonUtils. It then hands the request to the shared executor from SalesApiBase and
 * returns it to the caller as a handle. init must run first so the executor has the application
 * and OAuth configuration, and the provider it keeps decides the environment and so the headers.
 * Catalog loading takes two steps: a POST yields a feed reference, then one page of that feed is
 * polled under a Backoff until the server stops reporting it as pending.
 */
package com.galrelor.android.api.sales;

import android.app.Application;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.android.api.sales.oauth.AbstractOAuthProvider;
import com.galrelor.android.api.sales.config.Environment;
import com.galrelor.android.api.sales.config.SalesUrls;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.RequestHolder;
import com.galrelor.android.util.api.Backoff;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.android.util.api.callback.JsonRequest;
import com.galrelor.android.util.api.callback.multipart.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * All request methods reach the static application, config and queue of SalesApiBase through
 * getRequestExecutor, so they depend on init having run.
 */
public class SalesApi extends SalesApiBase {
    /**
     * Filled by init and read only by getEnvironment; while it is null the environment is treated
     * as PRODUCTION.
     */
    private static AbstractOAuthProvider provider;

    /**
     * Runs the base setup first so the executor and JSON adapters are ready, then keeps the
     * provider for environment lookups. Returns the defaultApi instance created when SalesApiBase
     * was loaded, not a new object.
     */
    public static SalesApiBase init(Application application, AbstractOAuthProvider provider) {
        SalesApiBase.init(application, provider);
        SalesApi.provider = provider;
        return defaultApi;
    }

    /**
     * Before init, or if init was given a null provider, this returns PRODUCTION rather than
     * failing.
     */
    public static Environment getEnvironment() {
        return provider == null ? Environment.PRODUCTION : provider.getEnvironment();
    }

    /**
     * Builds a fresh map on every call, so each request gets its own copy of the headers. The
     * connect-string header is added only in DEVELOPMENT, and in any other environment the map is
     * empty.
     */
    static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (getEnvironment() == Environment.DEVELOPMENT) {
            headers.put("connect-string", "Y29ubmVjdA==");
        }
        return headers;
    }

    /**
     * Retrieves the payment method with the corresponding ID
     */
    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<PaymentMethod> getPaymentMethod(String paymentId, int siteId,
                                                                 Response.Listener<PaymentMethod> listener,
                                                                 Response.ErrorListener errorListener) {
        // GET with no body, so the constructor without a body argument is used, and the JSON reply
        // is parsed into a PaymentMethod.
        JsonRequest<PaymentMethod> request = new JsonRequest<>(Request.Method.GET,
                SalesUrls.getPaymentMethodUrl(paymentId, siteId), PaymentMethod.class,
                defaultHeaders(), listener, errorListener);
        // Execution is asynchronous: the method returns at once and listener or errorListener is
        // called later with the result.
        getRequestExecutor().execute(request);
        return request;
    }

    /**
     * Deletes the member's stored payment method with the corresponding ID
     */
    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<HttpResponseMessage> deletePaymentMethod(String paymentId, int siteId,
                                                                          Response.Listener<HttpResponseMessage> listener,
                                                                          Response.ErrorListener errorListener) {
        // Uses the same URL as getPaymentMethod with DELETE, so one address both reads and removes
        // the stored method identified by paymentId and siteId.
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.DELETE,
                SalesUrls.getPaymentMethodUrl(paymentId, siteId), HttpResponseMessage.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    /**
     * The whole catalog item is serialized and posted to the site's cart-items collection, and the
     * reply is parsed as the resulting CartItem.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<CartItem> addCatalogItemToCart(int siteId, CatalogItem catalogItem,
                                                                Response.Listener<CartItem> listener,
                                                                Response.ErrorListener errorListener) {
        JsonRequest<CartItem> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCartItemsUrl(siteId), CartItem.class,
                defaultHeaders(), JsonUtils.toJson(catalogItem), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<CartItem> addCartItemById(int siteId, int itemId,
                                                           Response.Listener<CartItem> listener,
                                                           Response.ErrorListener errorListener) {
        // Sends no body, and the item is chosen only by the URL. For example, itemId 42 is turned
        // into the string "42" for getCartItemUrl.
        JsonRequest<CartItem> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCartItemUrl(siteId, String.valueOf(itemId)), CartItem.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    /**
     * The chosen payment method is serialized and posted to the cart payments collection, and the
     * reply describes it as a cart payment item.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<CartPaymentItem> addPaymentToCart(int siteId, PaymentMethod paymentMethod,
                                                                  Response.Listener<CartPaymentItem> listener,
                                                                  Response.ErrorListener errorListener) {
        JsonRequest<CartPaymentItem> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCartPaymentsUrl(siteId), CartPaymentItem.class,
                defaultHeaders(), JsonUtils.toJson(paymentMethod), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<CartPaymentItem> updateCartPayment(int siteId, CartPaymentItem cartPaymentItem,
                                                               Response.Listener<CartPaymentItem> listener,
                                                               Response.ErrorListener errorListener) {
        // PUT goes to the collection URL, which carries only siteId, so the payment being updated
        // is identified solely by the serialized cartPaymentItem body.
        JsonRequest<CartPaymentItem> request = new JsonRequest<>(Request.Method.PUT,
                SalesUrls.getCartPaymentsUrl(siteId), CartPaymentItem.class,
                defaultHeaders(), JsonUtils.toJson(cartPaymentItem), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<HttpResponseMessage> deleteCartPayment(int siteId, String paymentMethodId,
                                                                        Response.Listener<HttpResponseMessage> listener,
                                                                        Response.ErrorListener errorListener) {
        // getCartPaymentUrl takes the payment id before the site id, the reverse of this method's
        // parameter order.
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.DELETE,
                SalesUrls.getCartPaymentUrl(paymentMethodId, siteId), HttpResponseMessage.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static BaseApiRequest<PaymentMethod[]> getPaymentMethods(int siteId,
                                                                    Response.Listener<PaymentMethod[]> listener,
                                                                    Response.ErrorListener errorListener) {
        // The reply is parsed as a JSON array, so the listener receives a PaymentMethod[] for the
        // site.
        JsonRequest<PaymentMethod[]> request = new JsonRequest<>(Request.Method.GET,
                SalesUrls.getPaymentMethodsUrl(siteId), PaymentMethod[].class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<PaymentConfiguration> getPaymentConfiguration(int siteId,
                                                                          Response.Listener<PaymentConfiguration> listener,
                                                                          Response.ErrorListener errorListener) {
        // Plain GET for the site's payment configuration, with no body.
        JsonRequest<PaymentConfiguration> request = new JsonRequest<>(Request.Method.GET,
                SalesUrls.getPaymentConfigurationUrl(siteId), PaymentConfiguration.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<HttpResponseMessage> abandonCart(int siteId, CartAbandonReason abandonReason,
                                                                     Response.Listener<HttpResponseMessage> listener,
                                                                     Response.ErrorListener errorListener) {
        // DELETE on the same cart URL that getCart reads, and unlike the other deletes it carries
        // a JSON body with the abandon reason.
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.DELETE,
                SalesUrls.getCartUrl(siteId), HttpResponseMessage.class,
                defaultHeaders(), JsonUtils.toJson(abandonReason), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<Cart> getCart(int siteId, Response.Listener<Cart> listener,
                                                  Response.ErrorListener errorListener) {
        // Reads the current cart for the site, and the reply is parsed into a Cart.
        JsonRequest<Cart> request = new JsonRequest<>(Request.Method.GET,
                SalesUrls.getCartUrl(siteId), Cart.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<HttpResponseMessage> checkout(int siteId, ConsumerCheckoutRequest checkoutDetail,
                                                               Response.Listener<HttpResponseMessage> listener,
                                                               Response.ErrorListener errorListener) {
        // Posts the serialized checkout details, and the reply is parsed as a generic
        // HttpResponseMessage, not as a cart.
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCheckoutUrl(siteId), HttpResponseMessage.class,
                defaultHeaders(), JsonUtils.toJson(checkoutDetail), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<PaymentMethod> addCreditCardPayment (int siteId, ConnectCreditCardPaymentAddRequest request,
                                                                      Response.Listener<PaymentMethod> listener,
                                                                      Response.ErrorListener errorListener) {
      // Card details are serialized and posted to the credit card payment URL, and the stored
      // method comes back as a PaymentMethod.
      JsonRequest<PaymentMethod> connection = new JsonRequest(
          Request.Method.POST,
          SalesUrls.getCreditCardPaymentUrl(siteId),
          PaymentMethod.class,
          defaultHeaders(),
          JsonUtils.toJson(request),
          listener,
          errorListener);
      getRequestExecutor().execute(connection);
      return connection;
    }

    /**
     * Two-stage catalog load. First getCatalogFeedReference posts the filters and ordering and
     * gets back a feed reference. On that reply a Backoff is started that repeatedly requests the
     * page given by startIndex and pageSize. While the server reports the page as pending, another
     * attempt is scheduled. Once it is ready, the page is stamped with the feed id and expiry and
     * passed to listener. Errors from either stage go straight to errorListener. The returned
     * object is the first-stage request, and each later page request is tracked on it.
     */
    public static BaseApiRequest<CatalogFeedReference> loadCatalogFeed(final int siteId,
            final ODataFilters ODataFilters,
            final ODataOrderBy odataOrderBy, final int startIndex, final int pageSize,
            final Response.Listener<CatalogFeedResponse> listener, final Response.ErrorListener errorListener) {

        // The callbacks below must reach the first-stage request, but that request exists only
        // once getCatalogFeedReference returns. A mutable holder lets the anonymous classes read
        // it later.
        final RequestHolder<BaseApiRequest<CatalogFeedReference>> requestHolder = new RequestHolder<>();

        // The reference request is already executed inside getCatalogFeedReference, so polling can
        // begin as soon as its reply arrives.
        final BaseApiRequest<CatalogFeedReference> initialRequest =
                getCatalogFeedReference(siteId, ODataFilters, odataOrderBy, new Response.Listener<CatalogFeedReference>() {
            @Override
            public void onResponse(CatalogFeedReference reference) {
                // A new Backoff is made for each reference reply and shared by the scheduled
                // runnable and fetchFeedPage, so a pending page can trigger the next attempt on
                // the same schedule.
                final Backoff backoff = new Backoff();
                final CatalogFeedReference finalReference = reference;
                // Each run of this runnable sends a fresh page request with the same feed id,
                // startIndex and pageSize. It is run again each time fetchFeedPage calls
                // nextBackoff.
                backoff.scheduleWithDefaults(new Runnable() {
                    @Override
                    public void run() {
                        final BaseApiRequest<CatalogFeedResponse> feedRequest =
                                fetchFeedPage(backoff, siteId, finalReference.getCatalogFeedId(), startIndex, pageSize,
                                        new Response.Listener<CatalogFeedResponse>() {

                            @Override
                            public void onResponse(CatalogFeedResponse response) {
                                // Stamping is skipped for a null page, but the null is still
                                // passed on to the listener.
                                if (response != null) {
                                    // The page reply does not carry the feed id and expiry itself,
                                    // so they are copied from the reference that produced the
                                    // feed.
                                    response.setCatalogFeedId(finalReference.getCatalogFeedId());
                                    response.setExpirationTime(finalReference.getExpiresIn(), 30);
                                }
                                listener.onResponse(response);
                            }
                        }, errorListener);

                        // Attaches each retry to the first-stage request the caller holds, so
                        // tracking on that one handle also covers the later page requests. The
                        // guard skips this if the holder has not been filled yet.
                        if (requestHolder.isSet()) {
                           requestHolder.get().trackRequest(feedRequest);
                        }
                    }
                });
                // Without this call the scheduled runnable never runs, no page is requested and
                // the listener is never called.
                backoff.startBackoff();
            }
        }, errorListener);
        // Filled only after the reference request was created and executed, which is why the
        // callbacks check isSet before using it.
        requestHolder.set(initialRequest);

        return requestHolder.get();
    }

    /**
     * Requests one page. A reply marked pending does not reach the listener and only asks the
     * backoff to run the page request again. Any other reply is delivered. An error goes to
     * errorListener and no further attempt is scheduled from here.
     */
    private static BaseApiRequest<CatalogFeedResponse> fetchFeedPage(final Backoff backoff,
            final int siteId, final String feedId, final int startIndex, final int pageSize,
            final Response.Listener<CatalogFeedResponse> listener, final Response.ErrorListener errorListener) {
        return getCatalogFeedResponse(siteId, feedId, startIndex, pageSize,
                new Response.Listener<CatalogFeedResponse>() {

            @Override
            public void onResponse(CatalogFeedResponse response) {
                // Pending means the feed exists but this page is not ready yet, so it is retried
                // instead of being handed on as an empty result.
                if (response.requestPending()) {
                    backoff.nextBackoff();
                } else {
                    listener.onResponse(response);
                }
            }
        }, errorListener);
    }

    /**
     * POST with no body: the filters and ordering are passed to SalesUrls and travel in the URL.
     * The reply is a reference whose feed id is then used to page with getCatalogFeedResponse.
     */
    public static BaseApiRequest<CatalogFeedReference> getCatalogFeedReference(int siteId,
                                                                               ODataFilters ODataFilters, ODataOrderBy odataOrderBy,
                                                                               Response.Listener<CatalogFeedReference> listener,
                                                                               Response.ErrorListener errorListener) {
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCatalogFeedUrl(siteId, ODataFilters, odataOrderBy), CatalogFeedReference.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<CatalogFeedReference> getCatalogFeedReferenceByFilters(int siteId,
                                                                                        ODataFilters ODataFilters,
                                                                                        Response.Listener<CatalogFeedReference> listener,
                                                                                        Response.ErrorListener errorListener) {
        // Same as getCatalogFeedReference with no ordering, so no $orderby is added.
        return getCatalogFeedReference(siteId, ODataFilters, null, listener, errorListener);
    }

    /**
     * Unlike the filter-based reference, the search criteria are sent as a JSON body. It still
     * returns a CatalogFeedReference, so its feed can be paged the same way.
     */
    public static BaseApiRequest<CatalogFeedReference> searchCatalogFeed(int siteId,
                                                                         AppointmentSearchDefinition searchDefinition,
                                                                         Response.Listener<CatalogFeedReference> listener,
                                                                         Response.ErrorListener errorListener) {
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getAppointmentSearchUrl(siteId), CatalogFeedReference.class,
                defaultHeaders(), JsonUtils.toJson(searchDefinition), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    /**
     * Category id and type go into the URL and no body is sent, and type must not be null because
     * getCategoryCatalogFeedUrl receives it directly.
     */
    public static BaseApiRequest<CatalogFeedReference> getCatalogFeedReferenceByCategory(int siteId,
                                                                                         int categoryId, @NonNull CServiceCategoryType type,
                                                                                         Response.Listener<CatalogFeedReference> listener,
                                                                                         Response.ErrorListener errorListener) {
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCategoryCatalogFeedUrl(siteId, categoryId, type), CatalogFeedReference.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    /**
     * Fetches a single page of an existing feed by id, with startIndex and takeSize placed in the
     * URL. Callers of this method get the raw reply, including a pending one, with no retrying.
     */
    public static BaseApiRequest<CatalogFeedResponse> getCatalogFeedResponse(int siteId,
                                                                             String catalogFeedId, int startIndex,
                                                                             int takeSize,
                                                                             Response.Listener<CatalogFeedResponse> listener,
                                                                             Response.ErrorListener errorListener) {
        JsonRequest<CatalogFeedResponse> request = new JsonRequest<>(Request.Method.GET,
                SalesUrls.getCatalogFeedPageUrl(siteId, catalogFeedId, startIndex, takeSize), CatalogFeedResponse.class,
                defaultHeaders(), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }


    /**
     * The package request is serialized and posted to the cart packages collection, and the reply
     * is parsed as the resulting CartPackage.
     */
    public static BaseApiRequest<CartPackage> addPackageToCart (int siteId,
                                                                 AddPackageToCartRequest addPackageToCartRequest,
                                                                 Response.Listener<CartPackage> listener,
                                                                 Response.ErrorListener errorListener) {
        JsonRequest<CartPackage> request = new JsonRequest<>(Request.Method.POST,
                SalesUrls.getCartPackagesUrl(siteId), CartPackage.class, defaultHeaders(),
                JsonUtils.toJson(addPackageToCartRequest), listener, errorListener);
        getRequestExecutor().execute(request);
        return  request;
    }
    
    /**
     * PUT to the same collection URL as addPackageToCart, so the package being updated is
     * identified only by the serialized body.
     */
    public static BaseApiRequest<CartPackage> updateCartPackage(int siteId, 
                                                                CartPackage cartPackageRequest, 
                                                                Response.Listener<CartPackage> listener,
                                                                Response.ErrorListener errorListener) {
        JsonRequest<CartPackage> request = new JsonRequest<>(Request.Method.PUT,
                SalesUrls.getCartPackagesUrl(siteId), CartPackage.class, defaultHeaders(),
                JsonUtils.toJson(cartPackageRequest), listener, errorListener);
        getRequestExecutor().execute(request);
        return  request;
    }

    public static BaseApiRequest<Void> uploadContractSignature(int siteId, String contractID,
                                                               byte[] signatureImage,
                                                               Response.Listener<Void> listener,
                                                               Response.ErrorListener errorListener) {
        // Multipart PUT with one part: the names array and the byte arrays are matched by
        // position, so "contract_signature" carries signatureImage. The reply is parsed as Void.
        MultipartRequest<Void> uploadRequest = new MultipartRequest<>(Request.Method.PUT,
                SalesUrls.getContractSignatureUrl(siteId, contractID), Void.class, defaultHeaders(), listener, errorListener,
                new String[] {"contract_signature"}, new byte[][]{signatureImage});
        getRequestExecutor().execute(uploadRequest);
        return uploadRequest;
    }

    public static BaseApiRequest<CartDiscountItem> addCartDiscount(int siteId, String recoveryId,
                                                                   Response.Listener<CartDiscountItem> listener,
                                                                   Response.ErrorListener errorListener) {
        // The body is the recoveryId serialized by JsonUtils, and the URL carries only the site.
        JsonRequest<CartDiscountItem> request = new JsonRequest<>(Request.Method.POST, SalesUrls.getCartDiscountsUrl(siteId),
                CartDiscountItem.class, defaultHeaders(), JsonUtils.toJson(recoveryId), listener, errorListener);
        getRequestExecutor().execute(request);
        return request;
    }

    public static BaseApiRequest<Void> removeCartDiscount(int siteId, String discountCodeId,
                                                          Response.Listener<Void> listener,
                                                          Response.ErrorListener errorListener) {
        // The discount is chosen by discountCodeId in the URL, no body is sent and the reply is
        // parsed as Void.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.DELETE,
                SalesUrls.getCartDiscountUrl(siteId, discountCodeId), Void.class, defaultHeaders(), listener, errorListener);
       getRequestExecutor().execute(request);
        return request;
    }
}
