/*
 * Parses error entries, each with a message and a code, into PKVErrorCode objects. parseErrors
 * reads the "error_codes" value of a response and passes it, with this parser, to
 * JsonParsingUtils.parseList; the response parsers in this package call it.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.List;

import org.json.JSONObject;

public class ErrorCodeParser implements JsonObjectParser {
    private static ErrorCodeParser instance = new ErrorCodeParser();

    public static ErrorCodeParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseErrorCode(jsonObject);
    }

    public PKVErrorCode parseErrorCode(JSONObject jsonObject) {
        PKVErrorCode response = null;
        if (jsonObject != null) {
            response = new PKVErrorCode();
            if (!jsonObject.isNull("message")) {
                response.setMessage(jsonObject.optString("message"));
            }
            if (!jsonObject.isNull("code")) {
                // optString keeps the code as text, so a numeric code such as 404 becomes "404".
                response.setCode(jsonObject.optString("code"));
            }
        }
        return response;
    }

    public List<PKVErrorCode> parseErrors(JSONObject jsonObject) {
        List<PKVErrorCode> errors = null;
        // Null input, or a missing or JSON-null "error_codes", returns null, not an empty list.
        if (jsonObject != null && !jsonObject.isNull("error_codes")) {
            Object errorsObject = jsonObject.opt("error_codes");
            errors = JsonParsingUtils.parseList(errorsObject, ErrorCodeParser.getInstance());
        }
        return errors;
    }
}
