/*
 * Counts a batch of Volley requests and reports through Callback, either onFinished when every
 * counted request has responded or onError on the first failure. enqueue records a request and
 * bumps pendingCount, and the shared response listener decrements it. The shared error listener
 * reports the error and calls cancelAll, which cancels the recorded requests and resets the count.
 * The listeners are created lazily and reused for every request.
 */
package com.weldaza.fma.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.callback.BaseApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestTracker {
	private final AtomicInteger pendingCount = new AtomicInteger();
	private final AtomicBoolean active = new AtomicBoolean(true);
	
	/**
	 * Contains all {@link com.android.volley.Request} added through {@link #enqueue}.
	 */
	private final List<Request> requests;
	private final List<Object> responses;
	private Response.ErrorListener errorListener;
	private Response.Listener responseListener;
	private final Callback callback;
	/**
	 * A 30-second timeout with one retry, applied to each request passed to enqueue.
	 */
	private RetryPolicy retryPolicy = new DefaultRetryPolicy(30*1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	
	public RequestTracker(Callback callback) {
		this.callback = callback;
		this.requests = Collections.synchronizedList(new ArrayList<Request>());
		this.responses = Collections.synchronizedList(new ArrayList<Object>());
		
	}
	
	public synchronized Response.ErrorListener getErrorListener() {
		if (this.errorListener == null) {
			this.errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (active.get()) {
						callback.onError(error);
						// cancelAll sets active back to true, so the next line then leaves the
						// tracker inactive; after an error, later responses no longer reach
						// onFinished.
						cancelAll();
					}
					active.set(false);
				}
			};
		}
		return errorListener;
	}
	
	public synchronized Response.Listener getResponseListener() {
		if (responseListener == null) {
			responseListener = new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					onRequestFinished();
					responses.add(response);
				}
			};
		}
		return responseListener;
	}
	
	public void enqueue(BaseApiRequest request) {
		// With a null callback, requests are neither counted nor recorded.
		if (this.callback != null) {
			pendingCount.incrementAndGet();
			requests.add(request.setRetryPolicy(retryPolicy));
		}
	}
	
	public void onRequestFinished() {
		int remaining = pendingCount.decrementAndGet();
		// The test is <= 0, so once the count is at or below zero each further response calls
		// onFinished again while active.
		if (remaining <= 0 && active.get() && callback != null) {
			callback.onFinished();
			
		}
	}
	
	public synchronized void cancelAll() {
		for (Request request : requests) {
			if (!request.isCanceled()) {
				request.cancel();
			}
		}
		requests.clear();
		responses.clear();
		pendingCount.set(0);
		
		active.set(true);
	}
	
	public interface Callback {
		void onError(VolleyError volleyError);
		
		void onFinished();
	}
}
