/*
 * Base for Volley requests to the REST API. Subclasses build a URL on the shared REST base URL and
 * implement parseResponse; this class decodes the body to text, passes it to parseResponse and
 * delivers the value to the listener. A JSONException or an unsupported charset becomes a
 * ParseError, so subclasses report a bad body by throwing JSONException. send() adds the request
 * to the shared request queue.
 */
package com.weldaza.fma.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.cache.ApiManager;
import d.a.a_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public abstract class RestRequest<T> extends Request<T> {

	/**
	 * May be null, in which case successful results are discarded.
	 */
	private Response.Listener<T> listener;
	
	public RestRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/**
	 * For {device_id: "a b"} this returns url + "?device_id=a+b&": each pair is followed by '&'. A
	 * null or empty map returns the URL unchanged.
	 */
	private static String appendQueryParams(String url, Map<String, String> params) {
		if (params != null && params.size() != 0) {
			StringBuilder builder = new StringBuilder(url);
			builder.append('?');
			
			for (Map.Entry<String, String> kvPair : params.entrySet()) {
				String value;
				try {
					value = URLEncoder.encode(kvPair.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					a_2.d("Caught UnsupportedEncodingException");
					value = "";
				}
				
				builder.append(kvPair.getKey())
					.append('=')
					.append(value);
				builder.append('&');
			}

			url = builder.toString();
		}
		
		return url;
	}
	
	protected static String buildQueryUrl(String endpoint, Map<String, String> params) {
		// The endpoint is appended to restUrl directly, so any separating slash must be in one of
		// them.
		return appendQueryParams(ApiEndpoints.getInstance().restUrl + endpoint, params);
	}

	protected static String buildBaseUrl(String endpoint) {
		return ApiEndpoints.getInstance().restUrl + endpoint;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Every REST request sends the same shared headers.
		return ApiEndpoints.restHeaders();
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError error) {
		a_2.d(this.toString());

		a_2.d("error=%s", error.getMessage());
		// Delegates to Volley's default, which returns the error unchanged.
		return super.parseNetworkError(error);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		a_2.b(this.toString());

        Response<T> result;
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			a_2.b("Response = \n%s", json);
            // Cache metadata is taken from the response headers.
            result = Response.success(parseResponse(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException je) {
        	a_2.d("Failed to parse response");
            result = Response.error(new ParseError(je));
        }

		return result;
	}

	/**
	 * Subclasses throw JSONException for any body they cannot turn into a T.
	 */
	protected abstract T parseResponse(String json) throws JSONException;

	/**
	 * Runs only for successful parses; errors go to the error listener.
	 */
	@Override
	protected void deliverResponse(T response) {
        if (listener != null) {
	        listener.onResponse(response);
        }
	}

	public void send() {
		ApiManager.getInstance().getRequestQueue().add(this);
	}
}
