package com.galrelor.data.network.error;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.callback.BaseApiRequest;

public class DelegatingErrorListener<T> implements Response.ErrorListener {
    private Response.ErrorListener errorListener;

    /**
     * The context is not stored; only the wrapped listener is kept, and it may be null.
     */
    public DelegatingErrorListener(Context context, Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Forwards the error to the wrapped listener, if one was given.
     *
     * @param error any Error response from the API.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // With no wrapped listener the error is simply dropped.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    // Does nothing by default.
    public void handleResponse(BaseApiRequest<T> response) {
    }
}
