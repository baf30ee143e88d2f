/*
 * Builds a PKVEntity from the object nested under the "entity" key of a response, copying names,
 * email, status, user id, last location and balance when each is present and not JSON null.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVEntity;

import org.json.JSONObject;

public class EntityParser implements JsonObjectParser {
    private static EntityParser instance = new EntityParser();

    public static EntityParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseEntity(jsonObject);
    }

    /**
     * Returns null both for a null argument and when "entity" is absent or JSON null, so callers
     * must check for null rather than expect an empty entity.
     */
    public PKVEntity parseEntity(JSONObject jsonObject) {
        PKVEntity response = null;
        if (jsonObject != null) {
            if (!jsonObject.isNull("entity")) {
                JSONObject entityObject = jsonObject.optJSONObject("entity");
                response = new PKVEntity();
                if (!entityObject.isNull("status")) {
                    response.setStatus(entityObject.optString("status"));
                }
                if (!entityObject.isNull("first_name")) {
                    response.setFirstName(entityObject.optString("first_name"));
                }
                if (!entityObject.isNull("last_name")) {
                    response.setLastName(entityObject.optString("last_name"));
                }
                if (!entityObject.isNull("user_id")) {
                    // optInt converts numeric strings and truncates fractions, so "42" and 42.9
                    // both give 42, while a non-numeric value gives 0.
                    response.setUserId(entityObject.optInt("user_id"));
                }
                if (!entityObject.isNull("last_location")) {
                    response.setLastLocation(entityObject.optInt("last_location"));
                }
                if (!entityObject.isNull("balance")) {
                    response.setBalance(entityObject.optInt("balance"));
                }
                if (!entityObject.isNull("email")) {
                    response.setEmail(entityObject.optString("email"));
                }
            }
        }
        return response;
    }
}
