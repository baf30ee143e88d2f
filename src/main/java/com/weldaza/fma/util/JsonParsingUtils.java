/*
 * Turns org.json values into typed lists and booleans. Each list entry is built by a
 * JsonObjectParser, and the parseList overload taking Object also accepts a field that holds one
 * object instead of an array. toBoolean accepts booleans, strings and numbers alike.
 */
package com.weldaza.fma.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import com.weldaza.fma.api.parser.JsonObjectParser;
import com.weldaza.fma.error.AlertMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParsingUtils {

	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Never returns null. An array goes through the JSONArray overload, and a lone JSONObject
	 * becomes a one-item list unless the parser returns null. Null or any other type gives an
	 * empty list.
	 */
	public static <T> List<T> parseList(Object json, JsonObjectParser<T> parser) {
		List<T> results;
		if (json instanceof JSONArray) {
			results = parseList((JSONArray)json, parser);
		} else {
			results = new ArrayList<T>();
			if (json instanceof JSONObject) {
				T parsed = parser.parse((JSONObject) json);
				if (parsed != null) {
					results.add(parsed);
				}
			}
		}
		return results;
	}

	public static <T> List<T> parseList(JSONArray jsonArray, JsonObjectParser<T> parser) {
		List<T> results = new ArrayList<T>();
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int i=0; i<len; i++) {
				// optJSONObject yields null for elements that are not objects, such as strings or
				// nested arrays, so those are skipped rather than passed to the parser.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					T parsed = parser.parse(jsonObj);
					if (parsed != null) {
						results.add(parsed);
					}
				}
			}
		}

		return results;
	}

	public static boolean getBoolean(JSONObject dataObj, String fieldName) {
		return getBoolean(dataObj, fieldName, false);
	}

	public static boolean getBoolean(JSONObject dataObj, String fieldName, boolean defaultValue) {
		// dataObj must not be null; a missing field gives null from opt and so the default.
		return JsonParsingUtils.toBoolean(dataObj.opt(fieldName), defaultValue);
	}

	/**
	 * Numbers are truncated by intValue, so 0.7 counts as false and 1.9 as true, while 2, "yes" or
	 * "2" leave the default unchanged.
	 */
	public static boolean toBoolean(Object value, boolean defaultValue) {
		boolean result = defaultValue;
		if (value != null) {
			if ((value.equals(Boolean.FALSE)) ||
				(value instanceof String && "false".equalsIgnoreCase((String)value) || "0".equals(value)) ||
				(value instanceof Number && ((Number)value).intValue() == 0)) {
				result = false;
			}	else if (value.equals(Boolean.TRUE) ||
				(value instanceof String && "true".equalsIgnoreCase((String)value) || "1".equals(value)) ||
				(value instanceof Number && ((Number)value).intValue() == 1)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Checks the shape of a server response; anything that is neither a JSON object nor a JSON
	 * array is rejected with an {@link AlertMessage}.
	 * @param json the parsed response
	 * @throws AlertMessage if the response is of an unexpected type
	 */
	public static void checkServerResponse(Object json) throws AlertMessage {
		if (json instanceof JSONObject) {
			return;
		} else if (!(json instanceof JSONArray)) {
			// A null response fails both instanceof tests and is rejected here too.
			throw new AlertMessage(null, "FMA.UnexpectedServerResponse", "Unexpected server response");
		}
	}
}
