/*
 * Reads a response that holds only a status string and optional error codes into a
 * PKVGenericResponse, with error entries parsed by ErrorCodeParser; null input returns null.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGenericResponse;

import org.json.JSONObject;

public class GenericResponseParser implements JsonObjectParser {
    private static GenericResponseParser instance = new GenericResponseParser();

    public static GenericResponseParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseGenericResponse(jsonObject);
    }

    public PKVGenericResponse parseGenericResponse(JSONObject jsonObject) {
        PKVGenericResponse response = null;
        if (jsonObject != null) {
            response = new PKVGenericResponse();
            if (!jsonObject.isNull("status")) {
                response.setStatus(jsonObject.optString("status"));
            }
            // parseErrors checks this key again itself, so this guard only avoids calling
            // setErrors with null.
            if (!jsonObject.isNull("error_codes")) {
                response.setErrors(ErrorCodeParser.getInstance().parseErrors(jsonObject));
            }
        }
        return response;
    }
}
