/*
 * Reads promo-group JSON into PromosGroup objects. parsePromosGroup unwraps the "promos_group"
 * object and copies id, name and icon, and parsePromosGroups hands "promos_groups" to
 * JsonParsingUtils.parseList with this instance, so each element must wrap its fields under
 * "promos_group".
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.List;

import org.json.JSONObject;

public class PromosGroupParser implements JsonObjectParser {
    private static PromosGroupParser instance = new PromosGroupParser();

    public static PromosGroupParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parsePromosGroup(jsonObject);
    }

    public PromosGroup parsePromosGroup(JSONObject jsonObject) {
        PromosGroup response = null;
        if (jsonObject != null && !jsonObject.isNull("promos_group")) {
            JSONObject promosGroupJsonObject = jsonObject.optJSONObject("promos_group");
            if (promosGroupJsonObject != null) {
                response = new PromosGroup();
                // promos_group object.
                if (!promosGroupJsonObject.isNull("id")) {
                    response.setId(promosGroupJsonObject.optLong("id"));
                }
                if (!promosGroupJsonObject.isNull("name")) {
                    response.setName(promosGroupJsonObject.optString("name"));
                }
                if (!promosGroupJsonObject.isNull("icon")) {
                    // A non-numeric icon passes the null guard, and optInt turns it into 0.
                    int iconCode = promosGroupJsonObject.optInt("icon");
                    // parse icon number to a char
                    char[] codeChar = Character.toChars(iconCode);
                    response.setFontAwesomeIcon(codeChar[0]);
                }
            }
        }
        return response;
    }

    public List<PromosGroup> parsePromosGroups(JSONObject jsonObject) {
        List<PromosGroup> promosGroups = null;
        if (jsonObject != null && !jsonObject.isNull("promos_groups")) {
            Object promosGroupsObject = jsonObject.opt("promos_groups");
            promosGroups = JsonParsingUtils.parseList(promosGroupsObject, this);
        }
        return promosGroups;
    }

}
