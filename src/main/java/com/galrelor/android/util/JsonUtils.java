package com.galrelor.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * The app's shared Gson: turns models to and from JSON, with dates as "yyyy-MM-dd'T'HH:mm:ss".
 * Type adapters are added once at start-up through {@link #configure()}.
 */
public class JsonUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Configuration.apply() replaces this instance; every call after that uses the new one.
     */
    private static Gson gson = newBuilder().create();

    private static GsonBuilder newBuilder() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT).disableHtmlEscaping();
    }

    /**
     * Returns null for a null or empty string.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Quotes and escapes a string as a JSON string literal, e.g. a"b becomes "a\"b".
     */
    public static String escape(String value) {
        // Gson writes a String as a quoted JSON literal. With HTML escaping off, < and > stay
        // unescaped.
        return gson.toJson(value);
    }

    /**
     * Starts a change of the shared settings; nothing changes until {@link Configuration#apply()}.
     */
    public static Configuration configure() {
        return new Configuration();
    }

    public static class Configuration {

        /**
         * Starts from the Gson current when configure() is called, so the date format and adapters
         * added earlier carry over.
         */
        private final GsonBuilder builder = gson.newBuilder();

        public Configuration registerTypeAdapter(Type type, Object typeAdapter) {
            builder.registerTypeAdapter(type, typeAdapter);
            return this;
        }

        public void apply() {
            gson = builder.create();
        }
    }
}
