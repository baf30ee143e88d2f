/*
 * Parses a resources result into a GetResourcesResponse. The element name and the list parser come
 * from getElementName and getItemParser rather than fixed values, so a subclass can point the same
 * parseResponseElement at another element or item parser; by default they are Resources and
 * ResourceListParser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.Resource;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetResourcesParser extends ParserFactory {

	private static GetResourcesParser instance = new GetResourcesParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetResourcesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static GetResourcesParser getInstance() {
		return instance;
	}

	@Override
	public String getResultElementName() {
		return "GetResourcesResult";
	}
	
	protected String getElementName() {
		return "Resources";
	}
	
	protected GetResourcesResponse newResponse() {
		return new GetResourcesResponse();
	}

	protected ListParser<Resource> getItemParser() {
		return ResourceListParser.getInstance();
	}
	
	protected boolean parseResponseElement(String elementName, GetResourcesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		// Compares against getElementName, so an override changes which element is read.
		if (elementName.equals(getElementName())) {
			List<Resource> resources = getItemParser().parseList(parser);
			
			response.setResources(resources);
			processed = true;
		}

		return processed;
	}

}
