/*
 * Volley request that can send a JSON string body and turns the response into the given class with
 * JsonUtils, then hands it to the listener. The constructor logs the call, adds a default JSON
 * content type and sets a single-attempt 30-second policy. parseNetworkResponse decodes the body
 * using the response charset. On a GET it stores the trailing number of any Location header
 * through ApiManager, then passes the body to parseResponse, which CacheableRequest overrides to
 * set a one-day cache entry.
 */
package com.galrelor.data.session.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.data.cache.ApiManager;

import com.galrelor.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A custom JSON request.
 * 
 * @param <T> JSON response type
 */
public class JsonRequest<T> extends BaseApiRequest<T> {

	/**
	 * May be null; deliverResponse then drops the result without an error.
	 */
	private final Response.Listener<T> listener;
	private final Class<T> responseClass;
	/**
	 * Null means no body of its own, so getBody falls back to Volley's default.
	 */
	private final String requestBody;

	/**
	 * Constructor without a request body
	 */
	public JsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Listener<T> listener,
			ErrorListener errorListener) {
		this(method, url, clazz, headers, null, listener, errorListener);
	}

	/**
	 * Constructor which should set the JSON payload string to the underlying connection using the
	 * body parameter
	 */
	public JsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String body,
			Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		// Only header names are logged, not their values.
		Logger.debug("REQUEST=%1$s :: %2$s ::HEADERS= %3$s", method, url, headers != null ? headers.keySet().toString() : "");
		if (!TextUtils.isEmpty(body)) {
			Logger.debug("BODY=\n%1$s", body);
		}
		responseClass = clazz;
		// A default is added only when a header map is supplied, and it is written into the
		// caller's map.
		if (headers != null) {
			// If no content type is supplied, assume json
			if (!headers.containsKey("Content-Type"))
				headers.put("Content-Type", "application/json");
		}
		setHeaders(headers);
		this.listener = listener;
		requestBody = body;
		// A 30 000 ms timeout with zero retries makes every request a single attempt; the backoff
		// multiplier of 1 has no effect without retries.
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1F));
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (requestBody != null) {
			try {
				return requestBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				Logger.error(uee, "getBody");
			}
		}
		return super.getBody();
	}

	@Override
	public String getBodyContentType() {
		// Always reports JSON, even for requests without a body.
		return "application/json";
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse aResponse) {
		// Set before parsing, so it stays true even if decoding fails below.
		responseReceived = true;
		try {
			// Uses the charset from the response headers and falls back to UTF-8 when none is
			// declared.
			String body = new String(aResponse.data, HttpHeaderParser.parseCharset(aResponse.headers, "UTF-8"));
			Logger.debug("RESPONSE::STATUS= %1$s ::CONTENT= %2$s", aResponse.statusCode, body );

			if (aResponse.headers != null && aResponse.headers.containsKey("Location") && getMethod() == Method.GET) {
				// Store the trailing id of the Location header
				try {
					// For "/items/42" the split gives "", "items", "42", and 42 is stored. A
					// non-numeric ending throws, is logged as a warning, and parsing goes on.
					String[] split = aResponse.headers.get("Location").split("/");
					ApiManager.setApiVersion(Integer.parseInt(split[split.length - 1]));

				} catch (Exception e) {
					Logger.warn("Could not parse the search Id");
				}
			}

			return parseResponse(body, responseClass, aResponse);
		} catch (UnsupportedEncodingException e) {
			//For error logging purposes  only:
			String body = aResponse.data != null && aResponse.data.length > 0 ? new String(aResponse.data) : null;
			Logger.debug("RESPONSE::STATUS=%1$s ::CONTENT= %2$s ::ERROR=%3$s",
					aResponse.statusCode, body, e.getMessage());

			// The error listener receives a ParseError that wraps the encoding failure.
			return Response.error(new ParseError(e));
		}
	}

	protected Response<T> parseResponse(String response, Class<T> clazz, NetworkResponse aResponse) {
		// The cache entry follows the server's cache headers; CacheableRequest replaces it with a
		// fixed one-day lifetime.
		return Response.success(JsonUtils.fromJson(response, clazz), HttpHeaderParser.parseCacheHeaders(aResponse));
	}
}
