/*
 * Builds a PKVGetPerksResponse from a reply's status, its expanded object and its links array.
 * PerkParser turns the expanded object into perks, and the links are copied into a string list.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGetPerksResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKVGetPerksResponseParser implements JsonObjectParser {
	
	private static PKVGetPerksResponseParser instance = new PKVGetPerksResponseParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parsePKVGetPerksResponse(jo);
	}
	
	public static PKVGetPerksResponseParser getInstance() {
		return instance;
	}
	
	public PKVGetPerksResponse parsePKVGetPerksResponse(JSONObject jo) {
		PKVGetPerksResponse perksResponse = null;
		
		if(jo != null) {
			perksResponse = new PKVGetPerksResponse();
			
			if(!jo.isNull("status")) {
				perksResponse.setStatus(jo.optString("status"));
			}
			if(!jo.isNull("expanded")) {
				// The perks come from inside the expanded object, not from the top level, and the
				// whole expanded object is handed to PerkParser.
				JSONObject expanded = jo.optJSONObject("expanded");
				perksResponse.setPerks(PerkParser.getInstance().parsePerks(expanded));
			}
			if(!jo.isNull("links")) {
				JSONArray linksJa = jo.optJSONArray("links");
				// As in the balance reply, each link element is read with optString, so the list
				// matches the array's order and length.
				ArrayList<String> linksArrayList = new ArrayList<String>(linksJa.length());
				for(int i = 0; i < linksJa.length(); i++) {
					linksArrayList.add(linksJa.optString(i));
				}
				perksResponse.setLinks(linksArrayList);
			}
		}
		
		return perksResponse;
	}
	
}
