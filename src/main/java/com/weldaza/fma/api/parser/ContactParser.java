/*
 * Turns one contact JSON object into a Contact model, copying each listed key into its setter only
 * when the key is present with a non-null value. It also builds a list of ExtraLink objects from
 * the extra_links array. One shared instance serves every caller, either through the
 * JsonObjectParser interface or directly through parseContact.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactParser implements JsonObjectParser {
	
	/**
	 * Created once when the class loads and returned by getInstance. The parser has no per-call
	 * fields, so all callers share it.
	 */
	private static ContactParser instance = new ContactParser();
	
	/**
	 * Lets generic code that knows only JsonObjectParser get a Contact back, typed as Object.
	 */
	@Override
	public Object parse(JSONObject jo) {
		return parseContact(jo);
	}
	
	public static ContactParser getInstance() {
		return instance;
	}
	
	/**
	 * Returns null for null input; otherwise returns a Contact whose unset fields keep the model's
	 * defaults.
	 */
	public Contact parseContact(JSONObject jo) {
		Contact contact = null;
		
		if(jo != null) {
			contact = new Contact();
			
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// leaves the field untouched; optString turns a number such as 42 into the text "42".
			if(!jo.isNull("address")) {
				contact.setAddress(jo.optString("address"));
			}
			if(!jo.isNull("address2")) {
				contact.setAddress2(jo.optString("address2"));
			}
			if(!jo.isNull("comments")) {
				contact.setComments(jo.optString("comments"));
			}
			if(!jo.isNull("email")) {
				contact.setEmail(jo.optString("email"));
			}
			if(!jo.isNull("facebook")) {
				contact.setFacebook(jo.optString("facebook"));
			}
			if(!jo.isNull("friday")) {
				contact.setFriday(jo.optString("friday"));
			}
			if(!jo.isNull("locationid")) {
				contact.setLocationid(jo.optString("locationid"));
			}
			if(!jo.isNull("monday")) {
				contact.setMonday(jo.optString("monday"));
			}
			if(!jo.isNull("phone")) {
				contact.setPhone(jo.optString("phone"));
			}
			if(!jo.isNull("saturday")) {
				contact.setSaturday(jo.optString("saturday"));
			}
			if(!jo.isNull("siteid")) {
				contact.setSiteid(jo.optString("siteid"));
			}
			if(!jo.isNull("sunday")) {
				contact.setSunday(jo.optString("sunday"));
			}
			if(!jo.isNull("thursday")) {
				contact.setThursday(jo.optString("thursday"));
			}
			if(!jo.isNull("title")) {
				contact.setTitle(jo.optString("title"));
			}
			if(!jo.isNull("tuesday")) {
				contact.setTuesday(jo.optString("tuesday"));
			}
			if(!jo.isNull("twitter")) {
				contact.setTwitter(jo.optString("twitter"));
			}
			if(!jo.isNull("wednesday")) {
				contact.setWednesday(jo.optString("wednesday"));
			}
			if(!jo.isNull("website")) {
				contact.setWebsite(jo.optString("website"));
			}
			if(!jo.isNull("extra_links")) {
				JSONArray extraLinksJa = jo.optJSONArray("extra_links");
				// An empty array sets no list at all, so the Contact never receives an empty
				// extra-links list from here.
				if(extraLinksJa.length() > 0) {
					ArrayList<ExtraLink> extraLinks = new ArrayList<ExtraLink>(extraLinksJa.length());
			        for(int i = 0; i < extraLinksJa.length(); i++) {
			        	JSONObject extraLinkJo = extraLinksJa.optJSONObject(i);
			        	ExtraLink extraLink = new ExtraLink();
			        	
			        	// A non-object element still adds a bare ExtraLink, so the list keeps one
			        	// entry per array element; a missing url or label becomes optString's
			        	// default rather than null.
			        	if(extraLinkJo != null) {
			        		extraLink.setUrl(extraLinkJo.optString("url"));
			        		extraLink.setLabel(extraLinkJo.optString("label"));
			        	}
			        	extraLinks.add(extraLink);
			        }
			        contact.setExtraLinks(extraLinks);
				}
			}
			// optDouble gives NaN for a value that is not numeric, such as "abc", so such a value
			// stores NaN rather than leaving the field unset.
			if(!jo.isNull("latitude")) {
				contact.setLatitude(jo.optDouble("latitude"));
			}
			if(!jo.isNull("longitude")) {
				contact.setLongitude(jo.optDouble("longitude"));
			}
		}
		
		return contact;
	}
	
}
