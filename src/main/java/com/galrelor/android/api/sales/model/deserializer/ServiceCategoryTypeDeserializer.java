/*
 * Gson deserializer that maps a JSON string to a CServiceCategoryType constant by name, ignoring
 * case, so the type reads the same whatever casing the server sends.
 */
package com.galrelor.android.api.sales.model.deserializer;

import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a category type by name, ignoring case; an unknown name gives null.
 */
public class ServiceCategoryTypeDeserializer implements JsonDeserializer<CServiceCategoryType> {

    @Override
    public CServiceCategoryType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String name = json.getAsString();
        // "giftcard" matches GiftCard; with no match the loop ends and null is returned, so an
        // unknown category type does not abort parsing of the enclosing object.
        for (CServiceCategoryType type : CServiceCategoryType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
