/*
 * Turns a JSON message object into a GCMMessage, reading its id, read flag, text, nested location
 * name and creation timestamp. Absent or null keys are skipped. parseList hands this same shared
 * parser to JsonParsingUtils, so every element of a message list goes through parseGCMMessage.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.util.JsonParsingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GCMMessageParser implements JsonObjectParser {
	
	private static GCMMessageParser instance = new GCMMessageParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parseGCMMessage(jo);
	}
	
	public static GCMMessageParser getInstance() {
		return instance;
	}
	
	public GCMMessage parseGCMMessage(JSONObject jo) {
		GCMMessage gcmMessage = null;
		
		if(jo != null) {
			gcmMessage = new GCMMessage();
			
			if(!jo.isNull("id")) {
				gcmMessage.setId(jo.optInt("id"));
			}
			if(!jo.isNull("read")) {
				// optBoolean is true for a JSON true or the string "true" in any case, and false
				// for any other value.
				gcmMessage.setRead(jo.optBoolean("read"));
			}
			if(!jo.isNull("text")) {
				gcmMessage.setText(jo.optString("text"));
			}
			if(!jo.isNull("location")) {
				JSONObject locationJo = jo.optJSONObject("location");
				// The location name sits one level down, under location.location, in the location
				// object.
				if(!locationJo.isNull("location")) {
					gcmMessage.setLocation(locationJo.optString("location"));
				}
			}
			if(!jo.isNull("date_created")) {
				String dateCreatedString = jo.optString("date_created");
				// A new formatter is built on each call, so the shared parser instance holds no
				// SimpleDateFormat between calls; the pattern expects an offset such as +0100
				// after the seconds.
				SimpleDateFormat dateCreated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				Date dateCreatedParsed = null;
				try {
					dateCreatedParsed = dateCreated.parse(dateCreatedString);
				} catch (ParseException e) {
					d.a.a_2.c(e, "Parser Error");
				}
				
				// A string that fails to parse leaves dateCreatedParsed null, and that null is
				// still stored, so the message is returned without a creation date instead of the
				// whole parse failing.
				gcmMessage.setDateCreated(dateCreatedParsed);
			}
		}
		
		return gcmMessage;
	}
	
	/**
	 * The suppression covers the unchecked conversion of the utility's result to List<GCMMessage>.
	 */
	@SuppressWarnings("unchecked")
	public List<GCMMessage> parseList(Object obj) {
		return JsonParsingUtils.parseList(obj, instance);
	}
	
}
