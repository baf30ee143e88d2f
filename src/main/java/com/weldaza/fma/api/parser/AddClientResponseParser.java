/*
 * Turns a client-creation response JSON object into a PKVAddClientResponse with its status, links
 * and error codes, and hands error parsing to ErrorCodeParser. A null input yields null; otherwise
 * a response is returned, and any key that is absent or JSON null leaves its field unset.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVAddClientResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddClientResponseParser implements JsonObjectParser {
    /**
     * Created once when the class loads; getInstance returns this same object, which holds no
     * other state.
     */
    private static AddClientResponseParser instance = new AddClientResponseParser();

    public static AddClientResponseParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseAddClientResponse(jsonObject);
    }

    public PKVAddClientResponse parseAddClientResponse(JSONObject jsonObject) {
        PKVAddClientResponse response = null;
        if (jsonObject != null) {
            response = new PKVAddClientResponse();
            if (!jsonObject.isNull("status")) {
                response.setStatus(jsonObject.optString("status"));
            }
            if (!jsonObject.isNull("links")) {
                JSONArray linksArray = jsonObject.optJSONArray("links");
                ArrayList<String> links = new ArrayList<>(linksArray.length());
                // Each entry goes through optString, so a non-string entry such as 5 becomes "5";
                // an empty array gives an empty list.
                for (int i = 0; i < linksArray.length(); i++) {
                    links.add(linksArray.optString(i));
                }
                response.setLinks(links);
            }
            if (!jsonObject.isNull("error_codes")) {
                response.setErrors(ErrorCodeParser.getInstance().parseErrors(jsonObject));
            }
        }
        return response;
    }
}
