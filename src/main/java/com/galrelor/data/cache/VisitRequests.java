/*
 * Sends the visit-cancel call for the logged-in user and parses the reply into a VisitCancelModel.
 */
package com.galrelor.data.cache;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.weldaza.fma.Application;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.apiModels.VisitCancelModel;

public class VisitRequests {

	private Context context = Application.getInstance();
	private ApiManager api;

	public VisitRequests(ApiManager api) {
		this.api = api;
	}

	/**
	 * The user id comes from SessionManager.getUser(), so a user must be cached or saved in
	 * preferences before this is called.
	 */
	public BaseApiRequest<VisitCancelModel> cancelVisit(String siteId, long visitId, Listener<VisitCancelModel> listener, ErrorListener errorListener) {
		return api.sendRequest(Method.GET, ApiEndpoints.clientVisitUrl(SessionManager.getUser().getId(), visitId), VisitCancelModel.class, ApiEndpoints.authHeaders(siteId), listener, errorListener);
	}


}
