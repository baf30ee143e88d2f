/*
 * Converts a voucher-list response into PKVGetVouchersResponse. Status, links and error codes are
 * read as in the other response parsers, and each value of the "expanded" object is handed to
 * VoucherParser.parseVoucher.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVouchersResponseParser implements JsonObjectParser {
    private static GetVouchersResponseParser instance = new GetVouchersResponseParser();

    public static GetVouchersResponseParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseGetVouchersResponse(jsonObject);
    }

    public PKVGetVouchersResponse parseGetVouchersResponse(JSONObject jsonObject) {
        PKVGetVouchersResponse response = null;
        if (jsonObject != null) {
            response = new PKVGetVouchersResponse();
            if (!jsonObject.isNull("status")) {
                response.setStatus(jsonObject.optString("status"));
            }
            if (!jsonObject.isNull("links")) {
                JSONArray linksArray = jsonObject.optJSONArray("links");
                ArrayList<String> links = new ArrayList<>(linksArray.length());
                // Entries are read with optString, so a number like 7 is stored as "7".
                for (int i = 0; i < linksArray.length(); i++) {
                    links.add(linksArray.optString(i));
                }
                response.setLinks(links);
            }
            if (!jsonObject.isNull("error_codes")) {
                response.setErrors(ErrorCodeParser.getInstance().parseErrors(jsonObject));
            }
            if (!jsonObject.isNull("expanded")) {
                JSONObject expandedObject = jsonObject.optJSONObject("expanded");
                // Only the values of "expanded" are kept and its keys are dropped; the list
                // follows keys() iteration order, which need not match the order in the JSON text.
                Iterator<String> it=expandedObject.keys();
                List<PKVVoucher> expanded = new ArrayList<>();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject voucherObject = expandedObject.optJSONObject(key);
                    expanded.add(VoucherParser.getInstance().parseVoucher(voucherObject));
                }
                // An empty "expanded" object still sets an empty list, while a missing one leaves
                // the field unset.
                response.setExpanded(expanded);
            }
        }
        return response;
    }
}
