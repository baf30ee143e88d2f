/*
 * Turns the result element of an active-session-times reply into a GetActiveSessionTimesResponse:
 * createResponse supplies the response object, and parseElement fills its times from a Times child
 * through SessionTimeParser, returning false for any other child name.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;

import org.xmlpull.v1.XmlPullParser;

public class ActiveSessionTimesParser extends ParserFactory
{

	private static ActiveSessionTimesParser instance = new ActiveSessionTimesParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		// The cast assumes the response came from createResponse; a response of any other type
		// throws ClassCastException here.
		return parseTimesElement(name, (GetActiveSessionTimesResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static ActiveSessionTimesParser getInstance() {
		return instance;
	}
	
	protected GetActiveSessionTimesResponse newResponse()
	{
		return new GetActiveSessionTimesResponse();
	}

	protected boolean parseTimesElement(String name, GetActiveSessionTimesResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Times")) {
			response.setTimes(SessionTimeParser.forSessionTimes().parseList(parser));
			handled = true;
		}
		return handled;
	}

	@Override
	public String getResultElementName() {
		return "GetActiveSessionTimesResult";
	}
}
