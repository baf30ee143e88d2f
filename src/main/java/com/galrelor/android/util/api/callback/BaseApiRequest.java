/*
 * Base Volley request that passes each success and error to any number of registered listeners,
 * logs the request when it is queued and logs any error response, and carries optional custom
 * headers. Cancelling it also cancels the child requests registered through trackRequest. Listener
 * lists are copied under their lock before delivery, so callbacks run without holding the lock.
 */
package com.galrelor.android.util.api.callback;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseApiRequest<T> extends Request<T> {
    /**
     * Weak references let tracked requests be garbage collected after they finish without being
     * removed here; collected ones are skipped on cancel.
     */
    private final Set<WeakReference<Request>> inFlightRequests = new HashSet<>();
    private final List<Response.Listener<T>> successListeners = new ArrayList<>();
    private final List<Response.ErrorListener> errorListeners = new ArrayList<>();
    private Map<String, String> customHeaders;

    /**
     * Set by parseNetworkError here and by subclasses when parsing a response; nothing in this
     * class resets it.
     */
    protected boolean responseReceived;

    public BaseApiRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        // Volley's constructor also stores this listener; adding it here puts it in the list that
        // deliverError actually uses, and a null listener is ignored.
        addErrorListener(listener);
    }

    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map itself, so later addHeader calls write into that same map.
        this.customHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Falls back to the default empty map until headers are set or added.
        return customHeaders != null ? customHeaders : super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        responseReceived = true;

        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            // Decodes the body with the charset named in the response headers. If that charset is
            // unsupported, it logs the body in the platform default charset, or logs the exception
            // cause when there is no body.
            try {
                Logger.debug("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT="
                        + new String(response.data, HttpHeaderParser.parseCharset(response.headers)) + "::ERROR=" + volleyError.getMessage());
            } catch (UnsupportedEncodingException e) {
                if (response.data != null && response.data.length > 0) {
                    Logger.debug("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
                } else {
                    String conMsg = e.getMessage();
                    if (e.getCause() != null)
                        conMsg = e.getCause().toString() + ":" + e.getMessage();

                    Logger.debug("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + conMsg);
                }
            }
        } else {
            Logger.debug("MBDataService", "ERR_RESPONSE:: null response for " + getUrl() + "::ERROR=" + volleyError.toString() + "::" + volleyError.getMessage());
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Only header names are logged so credentials don't end up in the log
        String headersString = customHeaders != null ? customHeaders.keySet().toString() : "";
        Logger.debug("MBDataService", "REQUEST=" + getMethod() + "::" + getUrl() + "::HEADERS=" + headersString);
        // Volley calls setRequestQueue when the request is added to a queue, so each request is
        // logged once at that point. Any failure reading or decoding the body, including a null
        // body, is swallowed so that logging never stops the request being queued.
        try {
            byte[] body = this.getBody();
            String requestBodyString = new String(body);
            if (!TextUtils.isEmpty(requestBodyString))
                Logger.debug("MBDataService", "BODY=" + requestBodyString.replace("\n", "").replace("\r", ""));
        } catch (Exception ignored) {
        }

        return super.setRequestQueue(requestQueue);
    }

    @Override
    public void cancel() {
        String headersString = customHeaders != null ? customHeaders.keySet().toString() : "";
        Logger.debug("MBDataService", "CANCELLED REQUEST=" + getUrl() + "::HEADERS=" + headersString);
        super.cancel();

        // Each live tracked request is cancelled and the set is cleared, so a second cancel
        // reaches none of them.
        for (WeakReference<Request> weakReference : inFlightRequests) {
            Request req = weakReference.get();

            if (req != null) {
                req.cancel();
            }
        }

        inFlightRequests.clear();
    }

    public void trackRequest(Request req) {
        // A request tracked after this one was cancelled is cancelled at once instead of being
        // stored.
        if (isCanceled()) {
            req.cancel();
        } else {
            inFlightRequests.add(new WeakReference<>(req));
        }
    }

    public void addHeader(String key, String value) {
        if (customHeaders == null) {
            // Created lazily, so getHeaders keeps returning Volley's default until the first
            // header is added.
            customHeaders = new ArrayMap<>();
        }

        customHeaders.put(key, value);
    }

    /**
     * Delivers a successful response to the listeners.
     */
    @Override
    protected void deliverResponse(T response) {
        List<Response.Listener<T>> listeners;
        synchronized (successListeners) {
            // Copying under the lock lets listeners register others during delivery without a
            // concurrent modification failure.
            listeners = new ArrayList<>(successListeners);
        }

        for (Response.Listener<T> listener : listeners) {
            listener.onResponse(response);
        }
    }

    public void addSuccessListener(Response.Listener<T> listener) {
        if (listener != null) {
            synchronized (successListeners) {
                successListeners.add(listener);
            }
        }
    }

    public void addErrorListener(Response.ErrorListener listener) {
        if (listener != null) {
            synchronized (errorListeners) {
                errorListeners.add(listener);
            }
        }
    }

    public void onErrorResponse(VolleyError error) {
        List<Response.ErrorListener> listeners;
        synchronized (errorListeners) {
            listeners = new ArrayList<>(errorListeners);
        }

        for (Response.ErrorListener errorListener : listeners) {
            if (errorListener != null)
                errorListener.onErrorResponse(error);
        }
    }

    @Override
    @Deprecated
    public Response.ErrorListener getErrorListener() {
        // Returns only the first registered listener, and reads the list without the lock used
        // elsewhere.
        if (errorListeners == null || errorListeners.isEmpty()) {
            return null;
        }
        return errorListeners.get(0);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Sends errors to every registered listener instead of Volley's single stored one.
        onErrorResponse(error);
    }
}
