package com.galrelor.android.util.api.network.oauth;

import com.galrelor.android.util.api.auth.oauth.BaseToken;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galrelor.android.util.api.auth.oauth.OAuthProvider;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.android.util.api.service.oauth.TokenDataProvider;

/**
 * Sends requests with a Bearer access token: a valid one from the token data provider when one is
 * set, otherwise the token last handed in.
 */
public class RequestExecutor {

    private static RequestExecutor defaultInstance;
    /**
     * Static, so it is shared by every instance, including those made with their own queue.
     */
    private static BaseToken token;
    private static TokenDataProvider tokenDataProvider;

    private final OAuthProvider config;
    private final Application application;
    private RequestQueue requestQueue;

    private RequestExecutor(OAuthProvider config, RequestQueue requestQueue, Application application) {
        this.config = config;
        this.requestQueue = requestQueue;
        this.application = application;
    }

    /**
     * The default instance makes its own queue on its first request; it is made anew when the
     * config changes.
     */
    public static synchronized RequestExecutor getInstance(OAuthProvider config, Application application) {
        // Compared by identity: a different provider object, even an equal one, makes a new
        // instance and a new queue.
        if (defaultInstance == null || defaultInstance.config != config) {
            defaultInstance = new RequestExecutor(config, null, application);
        }
        return defaultInstance;
    }

    /**
     * A new instance on every call. It is never the default instance.
     */
    public static RequestExecutor getInstanceWithQueue(OAuthProvider config, RequestQueue requestQueue, Application application) {
        return new RequestExecutor(config, requestQueue, application);
    }

    public static void setTokenDataProvider(TokenDataProvider provider) {
        tokenDataProvider = provider;
    }

    /**
     * Keeps the token for the requests that follow; null clears it.
     */
    public void execute(BaseToken baseToken) {
        token = baseToken;
    }

    /**
     * Sends a token request as it is and keeps the token it returns.
     */
    public void execute(TokenRequest request) {
        // The listener is added before queueing so the response is not missed. On an error, the
        // token kept so far stays.
        request.addSuccessListener(new Response.Listener<BaseToken>() {
            @Override
            public void onResponse(BaseToken response) {
                token = response;
            }
        });
        queue().add(request);
    }

    public void execute(final BaseApiRequest<?> request) {
        // Without a provider, the kept token is used; a null token sends the request without
        // Authorization.
        if (tokenDataProvider == null) {
            send(request, token);
            return;
        }
        tokenDataProvider.getValidToken(new Response.Listener<BaseToken>() {
            @Override
            public void onResponse(BaseToken validToken) {
                send(request, validToken);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request is never queued; its own error listener gets the failure.
                request.deliverError(error);
            }
        });
    }

    private void send(BaseApiRequest<?> request, BaseToken accessToken) {
        // A null token or access token leaves the request without an Authorization header.
        if (accessToken != null && accessToken.getAccessToken() != null) {
            request.addHeader("Authorization", "Bearer " + accessToken.getAccessToken());
        }
        queue().add(request);
    }

    /**
     * Synchronized so that two first requests on different threads create only one queue.
     */
    private synchronized RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }
}
