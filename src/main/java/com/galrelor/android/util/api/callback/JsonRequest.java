/*
 * Volley request that sends an optional string body as UTF-8 JSON and parses the response into a
 * given class with JsonUtils, delivering through BaseApiRequest's listener lists. A null parse
 * result is treated as an error only when the response declares a non-JSON Content-Type. Otherwise
 * it is delivered as a success, possibly with a null value.
 */
package com.galrelor.android.util.api.callback;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The ErrorListener interface is met by the public onErrorResponse inherited from BaseApiRequest.
 */
public class JsonRequest<T> extends BaseApiRequest<T> implements Response.ErrorListener {
    private final Class<T> responseType;
    private final String requestBody;

    public JsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    public JsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // No listener is passed to Volley; both listeners are registered below, where nulls are
        // ignored.
        super(method, url, null);
        responseType = clazz;
        this.requestBody = requestBody;
        setHeaders(headers);
        addSuccessListener(listener);
        addErrorListener(errorListener);

        // 30 second timeout, no retries
        this.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no body, or if UTF-8 encoding fails, Volley's default body is used.
        if (requestBody != null) {
            try {
                return requestBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(JsonRequest.class.getName(), "getBody", e);
            }
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // No charset parameter is sent, while getBody encodes as UTF-8.
        return "application/json";
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        responseReceived = true;

        Response<T> result;

        try {
            // UTF-8 is assumed when the response headers name no charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T returnData = JsonUtils.fromJson(jsonString, responseType);

            // We expect a JSON response; any other content type means something likely went wrong.
            if (returnData == null && response.headers != null && response.headers.containsKey("Content-Type")
                    && !response.headers.get("Content-Type").contains("application/json")) {
                Logger.error("MBDataService", "ERR_RESPONSE::" + response.statusCode + "::FROM=" + getUrl() +
                        " :: Invalid content type from server");
                VolleyError error = new VolleyError(response);
                result = Response.error(parseNetworkError(error));
            } else {

                String responseString = jsonString;
                if (!TextUtils.isEmpty(responseString)) {
                    responseString = responseString.replace("\n", "").replace("\r", "");
                }
                Logger.debug("MBDataService", "RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + responseString);

                // Cache headers are parsed so that Volley's cache can store the result.
                result = Response.success(returnData, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            if (response.data != null && response.data.length > 0)
                Logger.debug("MBDataService", "RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
            else
                Logger.debug("MBDataService", "RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + e.getMessage());
            // An unsupported charset in the headers ends as a ParseError, after the raw bytes are
            // logged.
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
