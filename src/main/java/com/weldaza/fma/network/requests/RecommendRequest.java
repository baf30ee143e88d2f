/*
 * Sends a POST to a business's referral endpoint naming the person making the recommendation, the
 * friend being recommended and the branch as external_location_id. All values travel in the query
 * string, and the reply is parsed into a generic response object.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.api.parser.GenericResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecommendRequest extends BaseRequest<PKVGenericResponse> {

    public RecommendRequest(String email, String friendEmail, String branchId, String businessId,
            String clientId, String secret, Response.Listener<PKVGenericResponse> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, recommendUrl(businessId, friendEmail, email, branchId), listener,
                errorListener, clientId, secret);
    }

    /**
     * The argument order here differs from the constructor's: friendEmail comes before email, and
     * it maps to recommendee_email while email maps to recommender_email.
     */
    private static String recommendUrl(String businessId, String friendEmail, String email,
            String branchId) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("recommendee_email", "" + friendEmail);
        queryParams.put("recommender_email", "" + email);
        queryParams.put("external_location_id", "" + branchId);
        return buildUrl(ApiUrls.referralUrl(businessId), queryParams);
    }

    protected PKVGenericResponse parseResponse(JSONObject jsonObject) {
        return GenericResponseParser.getInstance().parseGenericResponse(jsonObject);
    }

    @Override
    protected PKVGenericResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }

}
