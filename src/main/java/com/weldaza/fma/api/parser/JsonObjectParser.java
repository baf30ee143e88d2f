package com.weldaza.fma.api.parser;

import org.json.JSONObject;

/**
 * Turns one JSON object into a model object; JsonParsingUtils applies it to each element of a
 * list.
 */
public interface JsonObjectParser<T> {

    /**
     * Each implementation decides what a null input yields.
     */
    T parse(JSONObject jsonObject);
}
