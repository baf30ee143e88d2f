/*
 * Turns the result element of a bookable-items reply into a GetBookableItemsResponse:
 * createResponse supplies the response object, and parseElement fills its schedule items from a
 * ScheduleItems child through ScheduleItemParser, returning false for any other child name.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;

import org.xmlpull.v1.XmlPullParser;

public class BookableItemsParser extends ParserFactory
{
	/**
	 * Created once when the class loads; getInstance hands out this same object on each call.
	 */
	private static BookableItemsParser instance = new BookableItemsParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseScheduleItemsElement(name, (GetBookableItemsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static BookableItemsParser getInstance() {
		return instance;
	}
	
	protected GetBookableItemsResponse newResponse()
	{
		return new GetBookableItemsResponse();
	}

	protected boolean parseScheduleItemsElement(String name, GetBookableItemsResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("ScheduleItems")) {
			response.setScheduleItems(ScheduleItemParser.forScheduleItems().parseList(parser));
			handled = true;
		}
		return handled;
	}
	
	@Override
	public String getResultElementName() {
		return "GetBookableItemsResult";
	}
}
