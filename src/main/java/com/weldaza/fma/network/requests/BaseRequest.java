/*
 * Supplies the shared behaviour for the app's JSON API calls on top of Volley. Each subclass
 * passes a method, a built URL and a client id and secret; this class adds a Basic Authorization
 * header, merges common headers, decodes the body into a JSONObject and hands it to the subclass's
 * parseJson. Results go to the stored listener, 4xx replies with a parseable body included, other
 * failures go to the error listener, and enqueue puts the request on the shared queue.
 */
package com.weldaza.fma.network.requests;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.config.AppSettings;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.cache.ApiManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.galrelor.android.util.log.Logger;

public abstract class BaseRequest<T> extends BaseApiRequest<T> {

    /**
     * Receives parsed results; when it is null, results are dropped without error.
     */
    private Response.Listener<T> listener;

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
            String clientId, String secret) {
        super(method, url, errorListener);
        Logger.debug("REQUEST=%1$s ::\n%2$s", method, url);
        this.listener = listener;
        // The pair is formatted as clientId:secret, turned to bytes with the platform default
        // charset and Base64 encoded with NO_WRAP so the header value holds no line breaks; for
        // example id abc and secret xyz encode the text abc:xyz.
        String authToken = Base64.encodeToString(String.format(Locale.US, "%s:%s", clientId, secret).getBytes(),
                Base64.NO_WRAP);
        addHeader("Authorization", "Basic " + authToken);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> response = super.getHeaders();
        // Common headers are copied over the base set, so on a duplicate key the common value
        // wins, including Authorization if the common set also has one.
        response.putAll(ApiEndpoints.getRequestHeaders());
        // keep the credentials out of the log
        Map<String, String> loggedHeaders = new HashMap<>(response);
        // Only the copy loses the Authorization entry; the map returned to Volley still carries
        // it.
        loggedHeaders.remove("Authorization");
        Logger.debug("PerkVille Request Headers = \n%1$s", loggedHeaders);
        return response;
    }

    /**
     * Values are URL-encoded as UTF-8 while keys are appended as given; a null or empty map
     * returns the URL unchanged.
     */
    private static String appendParams(String url, Map<String, String> params) {
        if (params != null && params.size() != 0) {
            StringBuilder encodedParams = new StringBuilder();
            encodedParams.append(url);
            encodedParams.append('?');
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                String encodedValue = "";
                try {
                    encodedValue = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error("Caught UnsupportedEncodingException");
                }
                encodedParams.append(entry.getKey()).append('=').append(encodedValue);
                encodedParams.append('&');
            }
            url = encodedParams.toString();
        }
        return url;
    }

    /**
     * Paths from ApiUrls are relative, so the configured server root is prefixed here before the
     * query is added.
     */
    protected static String buildUrl(String path, Map<String, String> queryParams) {
        return appendParams(AppSettings.apiServerUrl + path, queryParams);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String raw = 
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Logger.debug("PerkVille Response = \n%1$s", raw);
            JSONObject jsonObject = JSONObjectInstrumentation.init(raw);
            return Response.success(parseJson(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.error("Failed to parse JSON");
            // A body that is not a JSON object becomes a ParseError, which Volley routes to the
            // error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // For example a 422 whose body is a valid JSON object reaches the success listener as a
        // parsed result, while a 422 with an HTML body falls back to the original error; 5xx codes
        // and errors with no response skip parsing.
        if (error.networkResponse != null && error.networkResponse.statusCode >= 400
                && error.networkResponse.statusCode <= 499) {
            // 4xx bodies that parse are delivered as regular responses
            Response<T> parsed = parseNetworkResponse(error.networkResponse);
            if (parsed.isSuccess()) {
                deliverResponse(parsed.result);
            } else {
                super.deliverError(error);
            }
        } else {
            super.deliverError(error);
        }
    }

    public void enqueue() {
        // Adds this request to the application-wide Volley queue held by the ApiManager singleton.
        ApiManager.getInstance().getRequestQueue().add(this);
    }

    /**
     * Called with the decoded body of successful replies and of parseable 4xx replies, so
     * implementations also see error payloads.
     */
    protected abstract T parseJson(JSONObject jsonObject);

}
