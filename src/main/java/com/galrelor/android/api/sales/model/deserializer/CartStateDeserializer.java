/*
 * Gson deserializer that maps a JSON string to a CartState constant by comparing it with each
 * constant's name, ignoring case.
 */
package com.galrelor.android.api.sales.model.deserializer;

import com.galrelor.android.api.sales.model.pos.cart.CartState;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a cart state by name, ignoring case; an unknown name gives null.
 */
public class CartStateDeserializer implements JsonDeserializer<CartState> {

    @Override
    public CartState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String name = json.getAsString();
        // Scans all constants, so "checkedout" or "CHECKEDOUT" both match CheckedOut; a value
        // matching none leaves the field null instead of failing the parse.
        for (CartState state : CartState.values()) {
            if (state.name().equalsIgnoreCase(name)) {
                return state;
            }
        }
        return null;
    }
}
