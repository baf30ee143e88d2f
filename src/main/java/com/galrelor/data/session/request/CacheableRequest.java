package com.galrelor.data.session.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.JsonUtils;

import java.util.Map;

/**
 * A JSON request whose response is cached for one day.
 *
 * @param <T> JSON response type
 */
public class CacheableRequest<T> extends JsonRequest<T> {

	/**
	 * Constructor without a request body
	 */
	public CacheableRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
	                        Listener<T> listener, ErrorListener errorListener) {
		this(method, url, clazz, headers, null, listener, errorListener);
	}

	/**
	 * Constructor which should set the JSON payload string to the underlying connection using the
	 * body parameter
	 */
	public CacheableRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String body,
	                        Listener<T> listener, ErrorListener errorListener) {
		super(method, url, clazz, headers, body, listener, errorListener);
	}

	@Override
	protected Response<T> parseResponse(String json, Class<T> clazz, NetworkResponse response) {
		// Same as the parent parse, but the cache entry always gets the fixed one-day lifetime.
		return Response.success(JsonUtils.fromJson(json, clazz), buildCacheEntry(response));
	}

	/**
	 * Builds a cache entry for a local storage of the server response
	 *
	 * @param mResponse - Response instance retrieved by the web service
	 */
	public static Cache.Entry buildCacheEntry(NetworkResponse mResponse) {
		long now = System.currentTimeMillis();
		// Volley header parsing returns null when the response forbids caching; a plain entry is
		// then built so the response is still cached.
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(mResponse);
		if (entry == null) {
			entry = new Cache.Entry();
			entry.data = mResponse.data;
			entry.etag = mResponse.headers.get("ETag");
			entry.responseHeaders = mResponse.headers;
			String headerValue = mResponse.headers.get("Date");
			if (headerValue != null) {
				entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
			}
		}

		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it fits in an int.
		final int CACHE_TIMEOUT = 24 * 60 * 60 * 1000;

		// Soft and hard expiry are equal, so after a day the entry is refetched rather than served
		// stale while refreshing.
		entry.softTtl = now + CACHE_TIMEOUT;
		entry.ttl = entry.softTtl;
		return entry;
	}
}
