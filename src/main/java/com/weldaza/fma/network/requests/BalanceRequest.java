/*
 * Fetches one connection of a business with a GET carrying expand=1 and turns the JSON reply into
 * a GetBalanceResponse. The base class supplies credentials, URL assembly and response routing.
 */
package com.weldaza.fma.network.requests;

import com.android.volley.Response;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.api.parser.GetBalanceResponseParser;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BalanceRequest extends BaseRequest<GetBalanceResponse> {

    public BalanceRequest(String businessId, String connectionId, String clientId, String secret,
            Response.Listener<GetBalanceResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, balanceUrl(businessId, connectionId), listener, errorListener, clientId, secret);
    }

    /**
     * Static because it runs inside the constructor's super call, before any instance state
     * exists; the result is the server root plus the connection path plus the expand query.
     */
    private static String balanceUrl(String businessId, String connectionId) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("expand", "1");
        return buildUrl(ApiUrls.connectionUrl(businessId, connectionId), queryParams);
    }

    protected GetBalanceResponse parseResponse(JSONObject jsonObject) {
        return GetBalanceResponseParser.getInstance().parseGetBalanceResponse(jsonObject);
    }

    @Override
    protected GetBalanceResponse parseJson(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }
}
