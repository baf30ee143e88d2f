/*
 * Reads a function-data result into a GetStudioBillingInfoRequiredResponse, turning the Results
 * element into a list of ClientAlert rows through ClientAlertParser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredParser extends ParserFactory {

	private static GetStudioBillingInfoRequiredParser instance = new GetStudioBillingInfoRequiredParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetStudioBillingInfoRequiredResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static GetStudioBillingInfoRequiredParser getInstance() {
		return instance;
	}

	@Override
	public String getResultElementName() {
		// FunctionDataXmlParser and GetWaitlistEntriesParser use the same result and element
		// names, so the parser the caller picks decides whether the rows become alerts, session
		// types or waitlist entries.
		return "FunctionDataXmlResult";
	}

	protected GetStudioBillingInfoRequiredResponse newResponse() {
		return new GetStudioBillingInfoRequiredResponse();
	}
	
	protected boolean parseResponseElement(String elementName, GetStudioBillingInfoRequiredResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		if (elementName.equals("Results")) {
			// Each call builds a fresh ListParser, and every row is read as a Row element with ID
			// and Name children.
			List<ClientAlert> clientAlerts = ClientAlertParser.getParser().parseList(parser);
			response.setClientAlerts(clientAlerts);
			
			processed = true;
		}

		return processed;
	}

}
