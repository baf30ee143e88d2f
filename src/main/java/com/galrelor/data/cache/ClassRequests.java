/*
 * Builds the class-related API calls: booking and cancelling a spot, joining a waitlist, removing
 * an enrollment or visit, and fetching class details, payment status, favorite classes and service
 * categories. Each method takes the current user's id from ApiManager, builds the URL with
 * ApiEndpoints, adds auth headers for the given site and hands everything to the shared
 * ApiManager, which returns the request. Callers get results only through the Volley listener and
 * error listener they pass in. Every method except getFavoriteClasses and getServiceCategories
 * needs a logged-in current user.
 */
package com.galrelor.data.cache;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.weldaza.fma.Application;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.ServiceCategory;
import com.galrelor.domain.apiModels.AddClientToClassModel;

import java.util.Calendar;

public class ClassRequests {

	private Context context = Application.getInstance();
	private ApiManager api;

	public ClassRequests(ApiManager api) {
		this.api = api;
	}

	/**
	 * Posts a body that carries only the class id to the current user's add-to-class URL; the Void
	 * response type means the listener gets no payload and only signals success.
	 */
	public JsonRequest<Void> addClientToClass(String siteId, long classId, Listener<Void> listener, ErrorListener errorListener) {
		AddClientToClassModel model = new AddClientToClassModel(classId);
		return api.sendRequestWithBody(Method.POST,
																			ApiEndpoints.addClientToClassUrl(ApiManager.getCurrentUser().getId()), Void.class,
																			ApiEndpoints.authHeaders(siteId), model, listener, errorListener);
	}

	/**
	 * The enrollment id and the current user id both go into the DELETE URL, so no request body is
	 * sent.
	 */
	public JsonRequest<Void> deleteEnrollment(int enrollmentId, String siteId, Listener<Void> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.DELETE,
																			ApiEndpoints.deleteEnrollmentUrl(ApiManager.getCurrentUser().getId(), enrollmentId), Void.class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

	/**
	 * Sends the same class-id body as addClientToClass, but to the waitlist URL.
	 */
	public JsonRequest<Void> addClientToWaitlist(String siteId, long classId, Listener<Void> listener, ErrorListener errorListener) {
		AddClientToClassModel model = new AddClientToClassModel(classId);
		return api.sendRequestWithBody(Method.POST,
																			ApiEndpoints.addClientToWaitlistUrl(ApiManager.getCurrentUser().getId()), Void.class,
																			ApiEndpoints.authHeaders(siteId), model, listener, errorListener);
	}

	public JsonRequest<Void> deleteClientVisit(String siteId, long classId, Listener<Void> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.DELETE,
																			ApiEndpoints.deleteClientVisitUrl(ApiManager.getCurrentUser().getId(), classId), Void.class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

	/**
	 * The response is parsed as an array even though a single class id is requested, so the
	 * listener has to pick the entry it needs.
	 */
	public JsonRequest<FavoriteClass[]> getClassDetails(String siteId, long classId, Listener<FavoriteClass[]> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.GET,
																			ApiEndpoints.classDetailsUrl(classId, ApiManager.getCurrentUser().getId()), FavoriteClass[].class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

	public JsonRequest<ClassPaymentStatus> getClassPaymentStatus(ClassTypeObject classObject, Listener<ClassPaymentStatus> listener, ErrorListener errorListener) {
		// The site header is taken from the class's own location, not from a parameter, so the
		// class object must have a location set.
		String siteId = String.valueOf(classObject.getLocation().getSiteId());

		return api.sendRequest(Method.GET,
																			ApiEndpoints.classPaymentStatusUrl(classObject.getId(), ApiManager.getCurrentUser().getId()),
																			ClassPaymentStatus.class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}


	public JsonRequest<FavoriteClass[]> getFavoriteClasses(String siteId, String textSearchTerm,
																															   Calendar startDate, Calendar endDate, int[] locations,
																															   Integer offset, Integer limit,
																															   Listener<FavoriteClass[]> listener,
																															   ErrorListener errorListener) {

		// Falls back to user id 0 when nobody is logged in, so favorites can be searched
		// anonymously instead of failing on a null user.
		int currentUserId = ApiManager.getCurrentUser() != null ? ApiManager.getCurrentUser().getId() : 0;
		return api.sendRequest(Method.GET,
																			ApiEndpoints.favoriteClassesUrl(textSearchTerm, offset, limit, locations,
																																			null, startDate, endDate, currentUserId, false), FavoriteClass[].class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

	public JsonRequest<FavoriteClass[]> getFavoriteClassesByLocation(String siteId,
																																 int favoriteLocation,
																																 Listener<FavoriteClass[]> listener,
																																 ErrorListener errorListener) {

		// Filters by a single favorite location and leaves every other filter null, so only the
		// location and the user id narrow the result.
		return api.sendRequest(Method.GET,
																			ApiEndpoints.favoriteClassesUrl(null, null, null, null, favoriteLocation,
																																								null, null, ApiManager.getCurrentUser().getId(), null),
																			FavoriteClass[].class,
																			ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}

	/**
	 * Needs no user id; only the site id, through the auth headers, selects which categories are
	 * returned.
	 */
	public BaseApiRequest<ServiceCategory[]> getServiceCategories(String siteId, Listener<ServiceCategory[]> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.GET, ApiEndpoints.serviceCategoriesUrl(), ServiceCategory[].class, ApiEndpoints.authHeaders(siteId),
																			listener, errorListener);
	}

}
