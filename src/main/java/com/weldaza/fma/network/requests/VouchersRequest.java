/*
 * Fetches the vouchers of one connection of a business with a GET carrying expand=1, then parses
 * the JSON reply into a PKVGetVouchersResponse through a shared parser. Headers, URL prefixing and
 * error routing come from the base class.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.api.parser.GetVouchersResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VouchersRequest extends BaseRequest<PKVGetVouchersResponse> {

    public VouchersRequest(String businessId, String connectionId, String clientId, String secret,
            Response.Listener<PKVGetVouchersResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, vouchersUrl(businessId, connectionId), listener, errorListener, clientId, secret);
    }

    private static String vouchersUrl(String businessId, String connectionId) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("expand", "1");
        // The voucher path nests under the connection, so both ids are needed; for business 5 and
        // connection 9 the path is /v1/business/5/connection/9/voucher.json.
        return buildUrl(ApiUrls.voucherUrl(businessId, connectionId), queryParams);
    }

    protected PKVGetVouchersResponse parseResponse(JSONObject jsonObject) {
        return GetVouchersResponseParser.getInstance().parseGetVouchersResponse(jsonObject);
    }

    @Override
    protected PKVGetVouchersResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }
}
