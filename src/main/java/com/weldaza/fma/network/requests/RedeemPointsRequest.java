/*
 * Redeems one perk for a customer by POSTing to the business's connection collection and asking
 * the server to create a voucher. The JSON reply is parsed into a PKVRedeemPointsResponse, while
 * credentials and delivery come from the base class.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.api.parser.RedeemPointsResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedeemPointsRequest extends BaseRequest<PKVRedeemPointsResponse> {

    public RedeemPointsRequest(String email, String perkId, String branchId, String businessId,
            String clientId, String secret, Response.Listener<PKVRedeemPointsResponse> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, redeemUrl(businessId, email, perkId, branchId), listener, errorListener, clientId, secret);
    }

    private static String redeemUrl(String businessId, String email, String perkId, String branchId) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("email", "" + email);
        queryParams.put("perk_id", "" + perkId);
        // Quantity is fixed at one per request, so redeeming several of a perk takes several
        // requests; create_voucher is sent as the literal string TRUE.
        queryParams.put("quantity", "" + 1);
        queryParams.put("create_voucher", "TRUE");
        queryParams.put("external_location_id", "" + branchId);
        // Uses the collection path without a connection id, unlike the single-connection path used
        // for balances.
        return buildUrl(ApiUrls.connectionsUrl(businessId), queryParams);
    }

    protected PKVRedeemPointsResponse parseResponse(JSONObject jsonObject) {
        return RedeemPointsResponseParser.getInstance().parseRedeemPointsResponse(jsonObject);
    }

    @Override
    protected PKVRedeemPointsResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }

}
