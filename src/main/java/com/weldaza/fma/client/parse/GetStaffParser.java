/*
 * Parses a staff result into a GetStaffResponse by reading the StaffMembers element as a list
 * through StaffParser; other elements are not handled here.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetStaffResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetStaffParser extends ParserFactory {

	private static GetStaffParser instance = new GetStaffParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetStaffResponse) response, parser);
	}


	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetStaffParser getInstance() {
		return instance;
	}
	
	protected GetStaffResponse newResponse() {
		return new GetStaffResponse();
	}
	
	protected boolean parseResponseElement(String elementName,
			GetStaffResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		// Element names match exactly, so a differently cased StaffMembers tag is not read and
		// false is returned.
		if (elementName.equals("StaffMembers")) {
			response.setStaffMembers(StaffParser.getInstance().parseList(parser));
			
			processed = true;
		} 

		return processed;
	}

	@Override
	public String getResultElementName() {
		return "GetStaffResult";
	}

}
