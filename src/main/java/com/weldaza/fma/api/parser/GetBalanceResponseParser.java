/*
 * Builds a GetBalanceResponse from a reply's status, entity, links and error_codes keys. The
 * entity and the errors are delegated to EntityParser and ErrorCodeParser. The links array is
 * copied into a list of strings.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GetBalanceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBalanceResponseParser implements JsonObjectParser {
	
	private static GetBalanceResponseParser instance = new GetBalanceResponseParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parseGetBalanceResponse(jo);
	}
	
	public static GetBalanceResponseParser getInstance() {
		return instance;
	}
	
	public GetBalanceResponse parseGetBalanceResponse(JSONObject jo) {
		GetBalanceResponse getBalanceResponse = null;
		
		if(jo != null) {
			getBalanceResponse = new GetBalanceResponse();
			
			if(!jo.isNull("status")) {
				getBalanceResponse.setStatus(jo.optString("status"));
			}
			if(!jo.isNull("entity")) {
				// EntityParser receives the whole response object, not the entity value; the
				// entity key only decides whether the call happens.
				getBalanceResponse.setEntity(EntityParser.getInstance().parseEntity(jo));
			}
			if(!jo.isNull("links")) {
				JSONArray linksJa = jo.optJSONArray("links");
				// Every array element becomes a string through optString, so a numeric link such
				// as 7 is stored as "7"; the list keeps the array's order and length.
				ArrayList<String> linksArrayList = new ArrayList<String>(linksJa.length());
		        for(int i = 0; i < linksJa.length(); i++) {
		        	linksArrayList.add(linksJa.optString(i));
		        }
		        getBalanceResponse.setLinks(linksArrayList);
			}
			if(!jo.isNull("error_codes")) {
				// As with the entity, ErrorCodeParser gets the whole response, and error_codes
				// only decides whether it runs.
				getBalanceResponse.setErrors(ErrorCodeParser.getInstance().parseErrors(jo));
			}
		}
		
		return getBalanceResponse;
	}
	
}
