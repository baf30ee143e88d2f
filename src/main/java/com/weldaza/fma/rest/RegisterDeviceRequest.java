/*
 * Sends a GET to the register-device endpoint with gym, client and device IDs as query parameters,
 * and delivers the "success" boolean from the JSON object reply.
 */
package com.weldaza.fma.rest;

import com.android.volley.Response;
import com.weldaza.fma.network.urls.ApiUrls;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequest extends RestRequest<Boolean> {

	public RegisterDeviceRequest(String gymId, String clientId, String deviceId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildRegisterUrl(gymId, clientId, deviceId), listener, errorListener);
	}
	
	private static String buildRegisterUrl(String gymId, String clientId, String deviceId) {
		// buildQueryUrl URL-encodes only the values; the keys go out as written and in HashMap
		// iteration order, which is not fixed.
		Map<String, String> params = new HashMap<>();
		params.put("gym_id", gymId);
		params.put("clientidmbo", clientId);
		params.put("device_id", deviceId);
				
		return buildQueryUrl(ApiUrls.registerDeviceUrl(), params);
	}

	@Override
	protected Boolean parseResponse(String response) throws JSONException {
		return parseSuccess(response);
	}
	
	protected Boolean parseSuccess(String body) throws JSONException {
		// A body that is not a JSON object throws JSONException, which the base class delivers as
		// a ParseError.
		JSONObject obj = new JSONObject(body);
		return JsonParsingUtils.getBoolean(obj, "success");
	}
}
