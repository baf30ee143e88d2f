/*
 * Reads the RequiredClientFields element of a required-client-fields result into a list of field
 * names on a GetRequiredClientFieldsResponse; other elements are not handled here.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetRequiredClientFieldsParser extends ParserFactory {

	private static GetRequiredClientFieldsParser instance = new GetRequiredClientFieldsParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetRequiredClientFieldsResponse) response, parser);
	}


	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetRequiredClientFieldsParser getInstance() {
		return instance;
	}

	@Override
	public String getResultElementName() {
		return "GetRequiredClientFieldsResult";
	}
	
	protected GetRequiredClientFieldsResponse newResponse() {
		return new GetRequiredClientFieldsResponse();
	}

	protected boolean parseResponseElement(String elementName,
			GetRequiredClientFieldsResponse response, XmlPullParser parser) throws Exception {
		// Returns true only for RequiredClientFields.
		boolean processed = false;

		if (elementName.equals("RequiredClientFields")) {
			// readStringList is given string as the child tag name to collect, and its list is
			// stored as returned, with no filtering.
			List<String> fieldNames = readStringList(parser, "string");
			response.setRequiredClientFields(fieldNames);

			processed = true;
		}

		return processed;
	}

}
