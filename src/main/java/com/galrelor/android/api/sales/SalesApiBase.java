/*
 * Holds the static setup shared by all sales requests: the application, the OAuth configuration
 * and an optional Volley queue. It also registers the custom JSON adapters with JsonUtils during
 * initialisation. init or initWithQueue must run before any request, otherwise the executor is
 * built from null fields. getRequestExecutor picks an executor on each call, and the token methods
 * route tokens and token requests through that same executor.
 */
package com.galrelor.android.api.sales;

import android.annotation.SuppressLint;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.galrelor.android.api.sales.model.deserializer.CartStateDeserializer;
import com.galrelor.android.api.sales.model.deserializer.FilterSegmentTypeAdapter;
import com.galrelor.android.api.sales.model.deserializer.ServiceCategoryTypeDeserializer;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.cart.CartState;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.galrelor.android.util.api.auth.oauth.OAuthProvider;
import com.galrelor.android.util.api.network.oauth.RequestExecutor;
import com.galrelor.android.util.api.network.oauth.TokenRequest;
import com.galrelor.android.util.api.service.oauth.TokenDataProvider;

public abstract class SalesApiBase {
    /**
     * Created when the class is loaded, as a SalesApi instance, and returned from SalesApi.init.
     */
    @SuppressLint("StaticFieldLeak")
    protected static SalesApiBase defaultApi = new SalesApi();
    @SuppressLint("StaticFieldLeak")
    static Application application;
    protected static OAuthProvider config;
    protected static RequestQueue requestQueue;

    protected static void init(Application app, OAuthProvider cfg) {
        initWithQueue(app, null, cfg);
    }

    /**
     * A null queue makes getRequestExecutor use the executor's own queue. Every call also
     * registers the adapters with JsonUtils again.
     */
    protected static void initWithQueue(Application app, RequestQueue requestQueue, OAuthProvider cfg) {
        application = app;
        config = cfg;
        SalesApiBase.requestQueue = requestQueue;
        JsonUtils.configure()
                .registerTypeAdapter(CartState.class, new CartStateDeserializer())
                .registerTypeAdapter(CServiceCategoryType.class, new ServiceCategoryTypeDeserializer())
                .registerTypeAdapter(ODataFilters.FilterSegment.class, new FilterSegmentTypeAdapter())
                .apply();
    }

    public static Application getApplication() {
        return application;
    }

    protected static RequestExecutor getRequestExecutor() {
        // Resolved on every call rather than cached, so the choice between the supplied queue and
        // the default executor follows the most recent initialisation.
        return requestQueue != null ? RequestExecutor.getInstanceWithQueue(config, requestQueue, application) : RequestExecutor.getInstance(config, application);
    }

    /**
     * Hands the session token to the request executor, which signs the following requests with it.
     * @param token the session token, or null
     */
    public static void setToken(BaseToken token) {
        // The token is handed to the same execute entry point used for requests.
        getRequestExecutor().execute(token);
    }

    /**
     * Requests then take a valid token from the provider, which refreshes it when needed.
     */
    public static void setRequestExecutor(TokenDataProvider provider) {
        RequestExecutor.setTokenDataProvider(provider);
    }

    /**
     * Enqueues and executes a token request with the request executor.
     * @param request request subclass for a token
     */
    public static void enqueue(TokenRequest request) {
        getRequestExecutor().execute(request);
    }
}
