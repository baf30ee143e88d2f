/*
 * Turns the result element of a referral-types reply into a GetClientReferralTypesResponse whose
 * referral types are plain strings; parseElement fills it only from a ReferralTypes child and
 * returns false for anything else.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClientReferralTypesResponse;

import org.xmlpull.v1.XmlPullParser;

public class ReferralTypesParser extends ParserFactory
{
	private static ReferralTypesParser instance = new ReferralTypesParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseReferralTypesElement(name, (GetClientReferralTypesResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static ReferralTypesParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		return "GetClientReferralTypesResult";
	}
	
	protected GetClientReferralTypesResponse newResponse()
	{
		return new GetClientReferralTypesResponse();
	}

	protected boolean parseReferralTypesElement(String name, GetClientReferralTypesResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("ReferralTypes")) {
			// Each child of ReferralTypes must be a string element, or readStringList throws
			// XmlPullParserException; an empty ReferralTypes element gives an empty list, and
			// single values may be empty strings.
			response.setClientReferralTypes(readStringList(parser, "string"));
			handled = true;
		}
		return handled;
	}
}
