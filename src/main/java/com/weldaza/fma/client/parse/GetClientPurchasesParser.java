/*
 * Fills a GetPurchasesResponse from a client purchases result by reading the Purchases element as
 * a list of sale items through SaleItemParser. parseElement casts the response built by
 * createResponse and forwards to parseResponseElement.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetPurchasesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientPurchasesParser extends ParserFactory {

	private static GetClientPurchasesParser instance = new GetClientPurchasesParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetPurchasesResponse) response, parser);
	}


	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClientPurchasesParser getInstance() {
		return instance;
	}
	
	protected GetPurchasesResponse newResponse() {
		return new GetPurchasesResponse();
	}
	
	protected boolean parseResponseElement(String elementName,
			GetPurchasesResponse response, XmlPullParser parser) throws Exception {
		// True only for Purchases; other names return false and nothing is read.
		boolean processed = false;

		
		if (elementName.equals("Purchases")) {
			response.setSaleItems(SaleItemParser.getInstance().parseList(parser));
			
			processed = true;
		}
		return processed;
	}

	@Override
	public String getResultElementName() {
		return "GetClientPurchasesResult";
	}

}
