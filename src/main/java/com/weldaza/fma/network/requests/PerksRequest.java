/*
 * Lists a business's perks with a GET that asks for ACTIVE perks only and for expanded records,
 * then parses the JSON reply into a PKVGetPerksResponse through a shared parser; authentication
 * and transport come from the base class.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.api.parser.PKVGetPerksResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PerksRequest extends BaseRequest<PKVGetPerksResponse> {

    public PerksRequest(String businessId, String clientId, String secret,
            Response.Listener<PKVGetPerksResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, perksUrl(businessId), listener, errorListener, clientId, secret);
    }

    private static String perksUrl(String businessId) {
        // Both filters travel as query parameters, perk_status=ACTIVE and expand=1, in HashMap
        // order.
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("perk_status", "ACTIVE");
        queryParams.put("expand", "1");
        return buildUrl(ApiUrls.perkUrl(businessId), queryParams);
    }

    protected PKVGetPerksResponse parseResponse(JSONObject jsonObject) {
        return PKVGetPerksResponseParser.getInstance().parsePKVGetPerksResponse(jsonObject);
    }

    @Override
    protected PKVGetPerksResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }
}
