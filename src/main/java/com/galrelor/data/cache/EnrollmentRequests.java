/*
 * Fetches enrollments for one client, filtered by date range, locations, status and class ids,
 * through the shared ApiManager. The current user id is read at call time and falls back to 0 when
 * no one is logged in.
 */
package com.galrelor.data.cache;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.Enrollment;

import java.util.Calendar;

public class EnrollmentRequests {

	private ApiManager api;

	public EnrollmentRequests(ApiManager api) {
		this.api = api;
	}

	public JsonRequest<Enrollment[]> getEnrollments(String siteId, Integer clientId,
																																	Calendar startDate, Calendar endDate,
																																	int[] locations, Integer status, Integer[] classIds,
																																	Integer limit, Listener<Enrollment[]> listener,
																																	ErrorListener errorListener) {

		// A null clientId fails with a NullPointerException on the unboxing below, so callers must
		// always supply one, whereas the other filters may stay null.
		int currentUserId = ApiManager.getCurrentUser() != null ? ApiManager.getCurrentUser().getId() : 0;
		return api.sendRequest(Method.GET,
																			ApiEndpoints.enrollmentsUrl(clientId.intValue(), status, locations, classIds, limit, startDate, endDate, currentUserId),
																			Enrollment[].class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

}
