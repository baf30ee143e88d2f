/*
 * Builds a SOAP request to the 0_5 DataService endpoint that asks for one client's waitlist
 * entries; the base SoapRequest receives the path, body parameters and listeners, and the three
 * overrides supply the body text, the SOAP action and the response parser.
 */
package com.weldaza.fma.client.api.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetWaitlistEntriesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.FunctionDataXmlBody;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Collections;

/**
 * Fetches the client's waitlist entries through the GetWaitlistEntries function of the
 * FunctionDataXml SOAP operation.
 */
public class GetWaitlistEntriesRequest extends SoapRequest<FunctionDataXmlBody, GetWaitlistEntriesResponse> {

	public GetWaitlistEntriesRequest(String clientId, Response.ErrorListener errorListener,
			Response.Listener<GetWaitlistEntriesResponse> responseListener) {
		// The body names the function and passes ClientID as its only parameter; singletonMap
		// gives an immutable one-entry map.
		super("/0_5/DataService.asmx", new FunctionDataXmlBody("GetWaitlistEntries",
				Collections.singletonMap("ClientID", clientId)), errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, FunctionDataXmlBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		// Names the FunctionDataXml operation, matching the function-data body rather than a
		// waitlist-specific action.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

	@Override
	protected ParserFactory<GetWaitlistEntriesResponse> createParser() {
		return GetWaitlistEntriesParser.getInstance();
	}
}
