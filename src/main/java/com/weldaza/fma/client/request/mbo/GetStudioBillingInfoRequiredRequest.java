/*
 * Builds a SOAP call to the data service's FunctionDataXml operation for the
 * GetStudioBillingInfoRequired function, without parameters. The superclass holds the service
 * path, the fixed body and the listeners. The overrides produce the body text through
 * SoapBodyBuilder, the FunctionDataXml action value and a dedicated parser returning a
 * GetStudioBillingInfoRequiredResponse.
 */
package com.weldaza.fma.client.request.mbo;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetStudioBillingInfoRequiredParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.FunctionDataXmlBody;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the client alerts the studio raises for missing billing info through the GetStudioBillingInfoRequired function of the FunctionDataXml SOAP operation.
 */
public class GetStudioBillingInfoRequiredRequest extends SoapRequest<FunctionDataXmlBody, GetStudioBillingInfoRequiredResponse> {

	public GetStudioBillingInfoRequiredRequest(Response.ErrorListener errorListener,
			Response.Listener<GetStudioBillingInfoRequiredResponse> responseListener) {
		// A null map means no arguments; the function name alone selects what the data service
		// returns.
		super("/0_5/DataService.asmx", new FunctionDataXmlBody("GetStudioBillingInfoRequired", null),
				errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, FunctionDataXmlBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		// The action is the shared FunctionDataXml one, so the body's function name is what routes
		// the call.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

	@Override
	protected ParserFactory<GetStudioBillingInfoRequiredResponse> createParser() {
		return GetStudioBillingInfoRequiredParser.getInstance();
	}
}
