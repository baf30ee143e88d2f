/*
 * Builds a GET for one page of a device's messages at a gym. The response body is turned into the
 * messages response object through the shared parser.
 */
package com.weldaza.fma.network.api.requests;

import com.android.volley.Response;
import com.weldaza.fma.api.parser.GetAndroidMessagesResponseParser;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.network.urls.ApiUrls;
import com.weldaza.fma.rest.RestRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET of one page of the push messages the app server holds for a gym and device.
 */
public class GetAndroidMessagesRequest extends RestRequest<GetAndroidMessagesResponse> {

    public GetAndroidMessagesRequest(String gymId, String deviceId, int page,
            Response.Listener<GetAndroidMessagesResponse> listener, Response.ErrorListener errorListener) {
        // The gym, device and page go into the URL path builder. buildBaseUrl then completes that
        // path before the base request receives it.
        super(Method.GET, buildBaseUrl(ApiUrls.androidMessagesUrl(gymId, deviceId, page)), listener, errorListener);
    }

    @Override
    protected GetAndroidMessagesResponse parseResponse(String json) throws JSONException {
        // The body must be a JSON object. Any other text makes the JSONObject constructor throw
        // JSONException, and this method passes that exception on.
        return GetAndroidMessagesResponseParser.getInstance().parseGetAndroidMessagesResponse(new JSONObject(json));
    }
}
