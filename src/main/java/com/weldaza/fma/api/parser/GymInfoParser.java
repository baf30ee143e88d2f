/*
 * Assembles a GymInfo from four sections of a gym reply: contact, settings, promo groups and live
 * edit. Each section goes to its own shared parser, and a null or missing section leaves that part
 * unset.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymInfo;

import org.json.JSONObject;

public class GymInfoParser implements JsonObjectParser {
	
	private static GymInfoParser instance = new GymInfoParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parseGymInfo(jo);
	}
	
	public static GymInfoParser getInstance() {
		return instance;
	}
	
	public GymInfo parseGymInfo(JSONObject jo) {
		GymInfo gymInfo = null;
		
		if(jo != null) {
			gymInfo = new GymInfo();
			
			if(!jo.isNull("contacts")) {
				JSONObject contactsJo = jo.optJSONObject("contacts");
				// The contact sits two levels down, at contacts.contact; the null check also
				// covers a contacts value that is not a JSON object.
				if(contactsJo != null && !contactsJo.isNull("contact")) {
					JSONObject contactJo = contactsJo.optJSONObject("contact");
					gymInfo.setContact(ContactParser.getInstance().parseContact(contactJo));
				}
			}
			if(!jo.isNull("settings")) {
				JSONObject settingsJo = jo.optJSONObject("settings");
				gymInfo.setSettings(GymSettingsParser.getInstance().parseGymSettings(settingsJo));
			}
			if(!jo.isNull("promos_groups")) {
				// PromosGroupParser is given the whole reply, and the promos_groups key only
				// decides whether it runs.
				gymInfo.setPromosGroups(PromosGroupParser.getInstance().parsePromosGroups(jo));
			}
			if(!jo.isNull("live_edit")) {
				JSONObject liveEditJo = jo.optJSONObject("live_edit");
				gymInfo.setLiveEdit(LiveEditParser.getInstance().parseLiveEdit(liveEditJo));
			}
		}
		
		return gymInfo;
	}
	
}
