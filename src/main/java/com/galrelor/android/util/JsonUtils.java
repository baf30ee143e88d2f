package com.galrelor.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The shared JSON settings (one Gson) used by every request and by saved state.
 */
public class JsonUtils {

    private static final GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static Gson gson = builder.create();

    /**
     * Returns null for a null or empty text and for text that does not parse as the type.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Quotes and escapes a string as a JSON string literal.
     */
    public static String escape(String value) {
        return gson.toJson(value);
    }

    /**
     * Starts a change of the shared settings; it takes effect on apply().
     */
    public static Configurator configure() {
        return new Configurator();
    }

    public static class Configurator {

        public Configurator registerTypeAdapter(Type type, Object typeAdapter) {
            builder.registerTypeAdapter(type, typeAdapter);
            return this;
        }

        public void apply() {
            gson = builder.create();
        }
    }
}
