/*
 * Fetches the gyms of a site with a GET, checks the JSON array for a server error, parses it into
 * Gym objects and wraps them in an InitResponse. Its status tells whether zero, one or several
 * gyms came back, and the gym list is set only when there is at least one.
 */
package com.weldaza.fma.rest;

import com.android.volley.Response;
import com.weldaza.fma.api.parser.GymParser;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.network.urls.ApiUrls;
import com.weldaza.fma.util.JsonParsingUtils;
import d.a.a_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InitRequest extends RestRequest<InitResponse> {

	public InitRequest(String siteId, Response.Listener<InitResponse> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildInitUrl(siteId), listener, errorListener);
	}

	private static String buildInitUrl(String siteId) {
		return buildBaseUrl(ApiUrls.allGymUrl(siteId));
	}

	@Override
	protected InitResponse parseResponse(String response) throws JSONException {
		return parseInitResponse(response);
	}

  protected InitResponse parseInitResponse(String body) throws JSONException {
    // The body must be a JSON array; any other JSON throws JSONException, which RestRequest turns
    // into a ParseError.
    JSONArray data = new JSONArray(body);
        
    try {
      JsonParsingUtils.checkServerResponse(data);
    }
    catch (AlertMessage e) {
      a_2.d("Got unexpected server response");
      throw new JSONException("Invalid JSON");
    }

    InitResponse response = new InitResponse();
    InitResponse.Status status;
    List<Gym> gyms = GymParser.getInstance().parseList(data);

    // A null or empty list leaves the response without gyms.
    if (gyms == null || gyms.isEmpty()) {
      status = InitResponse.Status.NO_GYMS_AVAILABLE;
    }
    else {
      response.setGyms((ArrayList)gyms);
      // For example, one parsed gym gives HAS_EXACTLY_A_GYM and two or more give HAS_MANY_GYMS.
      if (gyms.size() == 1) {
        status = InitResponse.Status.HAS_EXACTLY_A_GYM;
      }
      else {
        status = InitResponse.Status.HAS_MANY_GYMS;
      }
    }

    response.setStatus(status);
    a_2.b("init status = %s", status);
    return response;
  }
}
