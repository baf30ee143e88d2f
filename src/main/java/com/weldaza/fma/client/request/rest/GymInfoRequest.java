package com.weldaza.fma.client.request.rest;

import com.android.volley.Response;
import com.weldaza.fma.api.parser.GymInfoParser;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.network.urls.ApiUrls;
import com.weldaza.fma.rest.RestRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET of a gym's info (contact, settings, promos, live edit). The result is stored in the
 * session state before it reaches the listener.
 */
public class GymInfoRequest extends RestRequest<GymInfo> {

	/**
	 * Held only to store the result on delivery.
	 */
	private final AppSession sessionState;

	public GymInfoRequest(String gymId, AppSession sessionState, Response.Listener<GymInfo> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildBaseUrl(ApiUrls.gymUrl(gymId)), listener, errorListener);
		this.sessionState = sessionState;
	}

	@Override
	protected GymInfo parseResponse(String response) throws JSONException {
		// A body that is not a JSON object throws JSONException here, so no GymInfo is produced.
		return GymInfoParser.getInstance().parseGymInfo(new JSONObject(response));
	}

	@Override
	protected void deliverResponse(GymInfo response) {
		// The session is updated first, so a listener reading the gym info back from the session
		// sees this result.
		sessionState.setGymInfo(response);
		super.deliverResponse(response);
	}
}
