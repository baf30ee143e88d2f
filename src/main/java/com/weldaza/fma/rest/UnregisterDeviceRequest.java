/*
 * Sends a GET to the unregister-device endpoint with gym and device IDs as query parameters, and
 * delivers the "success" boolean from the JSON object reply.
 */
package com.weldaza.fma.rest;

import com.android.volley.Response;
import com.weldaza.fma.network.urls.ApiUrls;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterDeviceRequest extends RestRequest<Boolean> {

	public UnregisterDeviceRequest(String gymId, String deviceId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildUnregisterUrl(gymId, deviceId), listener, errorListener);
	}
	
	private static String buildUnregisterUrl(String gymId, String deviceId) {
		// Only the values are URL-encoded by buildQueryUrl, and the pair order follows HashMap
		// iteration.
		Map<String, String> params = new HashMap<>();
		params.put("gym_id", gymId);
		params.put("device_id", deviceId);
		
		return buildQueryUrl(ApiUrls.unregisterDeviceUrl(), params);
	}

	@Override
	protected Boolean parseResponse(String response) throws JSONException {
		return parseSuccess(response);
	}

	protected Boolean parseSuccess(String body) throws JSONException {
		// A body that is not a JSON object throws JSONException and reaches the error listener as
		// a ParseError.
		JSONObject obj = new JSONObject(body);
		return JsonParsingUtils.getBoolean(obj, "success");
	}
}
