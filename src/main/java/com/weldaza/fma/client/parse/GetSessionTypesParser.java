/*
 * Fills a GetSessionTypesResponse from a session types result, reading the SessionTypes element
 * with SessionTypeParser.forSessionTypes. The result name, element name and item parser each come
 * from an overridable method, which FunctionDataXmlParser overrides to read a different result
 * with the same code.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class GetSessionTypesParser extends ParserFactory {

	private static GetSessionTypesParser instance = new GetSessionTypesParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetSessionTypesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	@Override
	public String getResultElementName() {
		return "GetSessionTypesResult";
	}

	protected String getElementName() {
		return "SessionTypes";
	}
	
	protected GetSessionTypesResponse newResponse() {
		return new GetSessionTypesResponse();
	}

	protected ListParser<SessionType> getItemParser() {
		return SessionTypeParser.forSessionTypes();
	}
	
	protected boolean parseResponseElement(String elementName, GetSessionTypesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;

		// True only when the name equals getElementName, which a subclass may change.
		if (elementName.equals(getElementName())) {
			response.setSessionTypes(getItemParser().parseList(parser));
			processed = true;
		}
		
		return processed;
	}

}
