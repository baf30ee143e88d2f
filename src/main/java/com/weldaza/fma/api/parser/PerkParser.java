/*
 * Maps perk JSON into Perk objects. parsePerk reads one perk's status, id, points, connect flag,
 * title and type, and parsePerks walks the "perks" object, whose values are the individual perks,
 * and calls parsePerk for each.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PerkParser implements JsonObjectParser {
    private static PerkParser instance = new PerkParser();

    public static PerkParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parsePerk(jsonObject);
    }

    public Perk parsePerk(JSONObject jsonObject) {
        Perk perk = null;
        if (jsonObject != null) {
            perk = new Perk();
            if (!jsonObject.isNull("perk_status")) {
                perk.setStatus(jsonObject.optString("perk_status"));
            }
            if (!jsonObject.isNull("perk_id")) {
                perk.setId(jsonObject.optInt("perk_id"));
            }
            if (!jsonObject.isNull("points")) {
                perk.setPoints(jsonObject.optInt("points"));
            }
            if (!jsonObject.isNull("can_connect")) {
                // optBoolean accepts true and false and the strings "true" and "false" in any
                // case; any other value yields false.
                perk.setCanConnect(jsonObject.optBoolean("can_connect"));
            }
            if (!jsonObject.isNull("perk_title")) {
                perk.setTitle(jsonObject.optString("perk_title"));
            }
            if (!jsonObject.isNull("perk_type")) {
                perk.setType(jsonObject.optString("perk_type"));
            }
        }
        return perk;
    }

    public List<Perk> parsePerks(JSONObject jsonObject) {
        List<Perk> perks = null;
        // Returns null when "perks" is missing or JSON null; an empty "perks" object gives an
        // empty list.
        if (jsonObject != null && !jsonObject.isNull("perks")) {
            JSONObject perksJson = jsonObject.optJSONObject("perks");
            // Keys are discarded, and the list order follows keys() iteration rather than the
            // order written in the JSON.
            Iterator<String> it=perksJson.keys();
            perks = new ArrayList<>();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject perkJson = perksJson.optJSONObject(key);
                perks.add(parsePerk(perkJson));
            }
        }
        return perks;
    }
}
