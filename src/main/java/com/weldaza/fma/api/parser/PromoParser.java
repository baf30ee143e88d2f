/*
 * Reads promo JSON into Promo objects. parsePromo unwraps the object under "promo" and copies its
 * title, full_url, url_link and flurry_key values, and parsePromos passes the "promos" value, with
 * this parser, to JsonParsingUtils.parseList.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.List;

import org.json.JSONObject;

public class PromoParser implements JsonObjectParser {
    private static PromoParser instance = new PromoParser();

    public static PromoParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parsePromo(jsonObject);
    }

    /**
     * The argument is the wrapper, not the promo itself, so each element that reaches parse
     * through parseList must hold its fields under a "promo" key, or the result is null.
     */
    public Promo parsePromo(JSONObject jsonObject) {
        Promo response = null;
        if (jsonObject != null && !jsonObject.isNull("promo")) {
            JSONObject promoJsonObject = jsonObject.optJSONObject("promo");
            // Covers a "promo" value that is not an object, such as a string: optJSONObject gives
            // null for it, and the result stays null.
            if (promoJsonObject != null) {
                response = new Promo();
                // promo object.
                if (!promoJsonObject.isNull("title")) {
                    response.setTitle(promoJsonObject.optString("title"));
                }
                if (!promoJsonObject.isNull("full_url")) {
                    response.setUrl(promoJsonObject.optString("full_url"));
                }
                if (!promoJsonObject.isNull("url_link")) {
                    response.setLink(promoJsonObject.optString("url_link"));
                }
                if (!promoJsonObject.isNull("flurry_key")) {
                    response.setFlurryIdentifier(promoJsonObject.optString("flurry_key"));
                }
            }
        }
        return response;
    }

    public List<Promo> parsePromos(JSONObject jsonObject) {
        List<Promo> promos = null;
        if (jsonObject != null && !jsonObject.isNull("promos")) {
            Object promoObject = jsonObject.opt("promos");
            promos = JsonParsingUtils.parseList(promoObject, PromoParser.getInstance());
        }
        return promos;
    }
}
