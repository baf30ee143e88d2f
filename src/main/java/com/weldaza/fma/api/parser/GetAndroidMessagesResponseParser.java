/*
 * Builds a GetAndroidMessagesResponse from a paged message-list reply, with total, page_count,
 * offset and page read as integers. The messages value is handed to GCMMessageParser.parseList,
 * which parses each message.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.json.JSONObject;

public class GetAndroidMessagesResponseParser implements JsonObjectParser {
	
	private static GetAndroidMessagesResponseParser instance = new GetAndroidMessagesResponseParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parseGetAndroidMessagesResponse(jo);
	}
	
	public static GetAndroidMessagesResponseParser getInstance() {
		return instance;
	}
	
	public GetAndroidMessagesResponse parseGetAndroidMessagesResponse(JSONObject jo) {
		GetAndroidMessagesResponse getAndroidMessagesResponse = null;
		
		if(jo != null) {
			getAndroidMessagesResponse = new GetAndroidMessagesResponse();
			
			// optInt gives 0 for a value that cannot be read as a number, so a non-numeric count
			// stores 0 rather than leaving the field unset.
			if(!jo.isNull("total")) {
				getAndroidMessagesResponse.setTotal(jo.optInt("total"));
			}
			if(!jo.isNull("page_count")) {
				getAndroidMessagesResponse.setPageCount(jo.optInt("page_count"));
			}
			if(!jo.isNull("offset")) {
				getAndroidMessagesResponse.setOffset(jo.optInt("offset"));
			}
			if(!jo.isNull("page")) {
				getAndroidMessagesResponse.setPage(jo.optInt("page"));
			}
			if(!jo.isNull("messages")) {
				// opt passes the raw value on unchanged, so GCMMessageParser.parseList decides how
				// to treat whatever type the server sent.
				Object messagesObj = jo.opt("messages");
				getAndroidMessagesResponse.setMessages(GCMMessageParser.getInstance().parseList(messagesObj));
			}
		}
		
		return getAndroidMessagesResponse;
	}
	
}
