/*
 * Issues a GET to the REST API that checks a username for a site and user type, and delivers a
 * CheckUser parsed from the JSON reply. The URL is the ApiUrls path appended to the shared REST
 * base URL.
 */
package com.weldaza.fma.rest;

import com.android.volley.Response;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.network.urls.ApiUrls;
import com.galrelor.android.util.JsonUtils;

import org.json.JSONException;

public class CheckUserRequest extends RestRequest<CheckUser> {

	public CheckUserRequest(String siteId, String username, int userType, Response.Listener<CheckUser> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildCheckUserUrl(siteId, username, userType), listener, errorListener);
	}
	
	private static String buildCheckUserUrl(String siteId, String username, int userType) {
		return buildBaseUrl(ApiUrls.checkUserUrl(siteId, username, userType));
	}

	@Override
	protected CheckUser parseResponse(String response) throws JSONException {
		return parseCheckUser(response);
	}

	protected CheckUser parseCheckUser(String body) throws JSONException {
		CheckUser checkUser = JsonUtils.fromJson(body, CheckUser.class);
		// When JsonUtils.fromJson yields null, a CheckUser with enabled set to false is returned
		// instead, so listeners get an object rather than null.
		if (checkUser == null) {
			checkUser = new CheckUser();
			checkUser.setEnabled(false);
		}
		return checkUser;
	}
}
