/*
 * Sends one checkout of the member's cart to the sales API for a given site and passes the outcome
 * to a callback. The request object is not kept, so a checkout in progress cannot be cancelled
 * from here. Each call to execute sends a new checkout.
 */
package com.weldaza.fma.domain.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;

/**
 * Checks out the member's cart at the class's site, so a class that needs payment can be booked.
 */
public class CheckoutRequest {

    public interface Callback {
        void onSuccess(String message);

        void onError(Exception exception);
    }

    private final int siteId;
    private final Callback callback;

    /**
     * The callback is used without a null check, so it must not be null.
     */
    public CheckoutRequest(int siteId, Callback callback) {
        this.siteId = siteId;
        this.callback = callback;
    }

    public void execute() {
        // The checkout body is an empty ConsumerCheckoutRequest, so it sets no fields of its own;
        // the server works from the site id and its own record of the cart.
        SalesApi.checkout(siteId, new ConsumerCheckoutRequest(), new Response.Listener<HttpResponseMessage>() {
            @Override
            public void onResponse(HttpResponseMessage response) {
                // Success passes only the server's message text from the response.
                callback.onSuccess(response.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }
}
