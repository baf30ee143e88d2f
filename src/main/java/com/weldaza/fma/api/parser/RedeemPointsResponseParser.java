/*
 * Converts a points-redemption response into PKVRedeemPointsResponse with status, links, error
 * codes, a balance integer and the vouchers under "expanded". Vouchers go through
 * VoucherParser.parseList and errors through ErrorCodeParser.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVRedeemPointsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemPointsResponseParser implements JsonObjectParser {
    private static RedeemPointsResponseParser instance = new RedeemPointsResponseParser();

    public static RedeemPointsResponseParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseRedeemPointsResponse(jsonObject);
    }

    public PKVRedeemPointsResponse parseRedeemPointsResponse(JSONObject jsonObject) {
        PKVRedeemPointsResponse response = null;
        if (jsonObject != null) {
            response = new PKVRedeemPointsResponse();
            if (!jsonObject.isNull("status")) {
                response.setStatus(jsonObject.optString("status"));
            }
            if (!jsonObject.isNull("links")) {
                JSONArray linksArray = jsonObject.optJSONArray("links");
                ArrayList<String> links = new ArrayList<>(linksArray.length());
                for (int i = 0; i < linksArray.length(); i++) {
                    // optString turns non-string entries into text, so 3 becomes "3"; an empty
                    // array sets an empty list.
                    links.add(linksArray.optString(i));
                }
                response.setLinks(links);
            }
            if (!jsonObject.isNull("error_codes")) {
                response.setErrors(ErrorCodeParser.getInstance().parseErrors(jsonObject));
            }
            if (!jsonObject.isNull("expanded")) {
                // Unlike the voucher-list response, "expanded" is passed on as a raw value, so its
                // shape is whatever JsonParsingUtils.parseList accepts rather than a keyed object
                // walked here.
                Object expanded = jsonObject.opt("expanded");
                response.setExpanded(VoucherParser.getInstance().parseList(expanded));
            }
            if (!jsonObject.isNull("balance")) {
                // optInt gives 0 for a non-numeric balance and truncates a fraction, so 12.5
                // becomes 12.
                response.setBalance(jsonObject.optInt("balance"));
            }
        }
        return response;
    }

}
