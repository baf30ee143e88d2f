/*
 * Reuses the session type reading of GetSessionTypesParser for a function-data result by swapping
 * in another result name, a Results element and SessionTypeResultParser, while still filling the
 * inherited GetSessionTypesResponse.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.SessionType;

public class FunctionDataXmlParser extends GetSessionTypesParser {

	private static FunctionDataXmlParser instance = new FunctionDataXmlParser();

	public static FunctionDataXmlParser getInstance() {
		return instance;
	}
	
	@Override
	protected ListParser<SessionType> getItemParser() {
		return SessionTypeResultParser.getInstance();
	}

	@Override
	public String getResultElementName() {
		return "FunctionDataXmlResult";
	}
	
	@Override
	protected String getElementName() {
		return "Results";
	}
}
