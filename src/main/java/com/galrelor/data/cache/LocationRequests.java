/*
 * Issues site-scoped requests for locations and the liability release, and uploads a file as a
 * multipart POST. The two GETs send site headers rather than user auth headers. The upload builds
 * its request itself and queues it through ApiManager without returning it.
 */
package com.galrelor.data.cache;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.FileUtils;
import com.galrelor.android.util.api.callback.multipart.MultipartRequest;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.data.network.error.DelegatingErrorListener;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;

import java.io.File;

public class LocationRequests {

	private Context context = Application.getInstance();
	private ApiManager api;

	public LocationRequests(ApiManager api) {
		this.api = api;
	}

	/**
	 * The site id is passed as an int and turned into site headers, so this call does not depend
	 * on a logged-in user's token.
	 */
	public JsonRequest<Location[]> getLocations(int siteId, Listener<Location[]> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.GET, ApiEndpoints.locationsUrl(), Location[].class, ApiEndpoints.siteHeaders(siteId),
																			listener, errorListener);
	}

	public JsonRequest<LiabilityRelease> getLiabilityRelease(int siteId, Listener<LiabilityRelease> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.GET, ApiEndpoints.liabilityReleaseUrl(), LiabilityRelease.class, ApiEndpoints.siteHeaders(siteId),
																			listener, errorListener);
	}

	/**
	 * Reads the whole file into memory and sends it as one multipart part named "Data", with the
	 * file's own name as the filename. The headers carry the session token and the site id
	 * converted to a string.
	 */
	public void uploadFile(File sourceFile, int siteId, Listener<String> listener, ErrorListener errorListener) {
		// Errors go through a delegating listener bound to the application context and then on to
		// the caller's listener.
		DelegatingErrorListener mErrorListener = new DelegatingErrorListener<>(context, errorListener);
		byte[] fileBytes = FileUtils.readBytes(sourceFile);
		MultipartRequest request = new MultipartRequest<>(Method.POST, ApiEndpoints.uploadFileUrl(),
																																																String.class, ApiEndpoints.uploadHeaders(SessionManager.getToken(), String.valueOf(siteId)),
																																																listener, mErrorListener,
																																																new String[] { "Data" }, new String[] { sourceFile.getName() },
																																																new byte[][] { fileBytes });
		// Tagging with the current activity lets queued requests be cancelled as a group by that
		// tag, because this method does not return the request.
		request.setTag(ApiManager.getCurrentActivity());
		mErrorListener.handleResponse(request);
		api.enqueueRequest(request, context);
	}

}
