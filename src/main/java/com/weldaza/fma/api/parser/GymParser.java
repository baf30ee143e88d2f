/*
 * Reads the gym record wrapped under the "Gym" key of a reply into a Gym model. Through parseList,
 * JsonParsingUtils applies the same shared parser to each element of a list of such wrappers.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.JsonParsingUtils;

import java.util.List;

import org.json.JSONObject;

public class GymParser implements JsonObjectParser {

	private static GymParser instance = new GymParser();

	@Override
	public Object parse(JSONObject jo) {
		return parseGym(jo);
	}

	public static GymParser getInstance() {
		return instance;
	}

	/**
	 * Returns null for null input, for a missing or null "Gym" key, and for a "Gym" value that is
	 * not an object.
	 */
	public Gym parseGym(JSONObject jo) {
		Gym gym = null;

		// Sanity Check the provided JSONObject
		if (jo != null && !jo.isNull("Gym")) {
			// Extract the "Gym Object" from the Parent JSONObject
			JSONObject gymJo = jo.optJSONObject("Gym");
			if (gymJo != null) {
				gym = new Gym();

				if (!gymJo.isNull("city")) {
					gym.setCity(gymJo.optString("city"));
				}
				if (!gymJo.isNull("country")) {
					gym.setCountry(gymJo.optString("country"));
				}
				if (!gymJo.isNull("id")) {
					gym.setId(gymJo.optString("id"));
				}
				if (!gymJo.isNull("name")) {
					gym.setName(gymJo.optString("name"));
				}
				if (!gymJo.isNull("state")) {
					gym.setState(gymJo.optString("state"));
				}
				if (!gymJo.isNull("studio")) {
					gym.setStudio(gymJo.optString("studio"));
				}

				// Unlike id, which stays a string, site_id and location_id are stored as ints: a
				// value of "12" becomes 12 and a non-numeric value becomes 0.
				if (!gymJo.isNull("site_id")) {
					gym.setStudioID(gymJo.optInt("site_id"));
				}
				if (!gymJo.isNull("location_id")) {
					gym.setLocationID(gymJo.optInt("location_id"));
				}
			}
		}

		return gym;
	}

	@SuppressWarnings("unchecked")
	public List<Gym> parseList(Object obj) {
		return JsonParsingUtils.parseList(obj, instance);
	}

}
