/*
 * Creates a customer for a business by sending a POST whose data travels entirely in the URL query
 * string, with Basic credentials added by the base class. The URL is built statically before the
 * superclass constructor runs, and a shared parser instance turns the JSON reply into a
 * PKVAddClientResponse.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.api.parser.AddClientResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddClientRequest extends BaseRequest<PKVAddClientResponse> {

    public AddClientRequest(String email, String firstName, String lastName, String branchId,
            String businessId, String clientId, String secret,
            Response.Listener<PKVAddClientResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, addClientUrl(businessId, email, firstName, lastName, branchId), listener,
                errorListener, clientId, secret);
    }

    private static String addClientUrl(String businessId, String email, String firstName, String lastName,
            String branchId) {
        // HashMap keeps no fixed order, so these parameters may appear in any order in the final
        // URL; the branch id is sent under the key external_location_id.
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("email", "" + email);
        queryParams.put("first_name", "" + firstName);
        queryParams.put("last_name", "" + lastName);
        queryParams.put("external_location_id", "" + branchId);
        return buildUrl(ApiUrls.customerUrl(businessId), queryParams);
    }

    protected PKVAddClientResponse parseResponse(JSONObject jsonObject) {
        return AddClientResponseParser.getInstance().parseAddClientResponse(jsonObject);
    }

    /**
     * Volley's parsing path in the base class reaches this hook, which only forwards to
     * parseResponse.
     */
    @Override
    protected PKVAddClientResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }

}
