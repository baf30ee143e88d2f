/*
 * Builds a SOAP call to the data service's FunctionDataXml operation that names the
 * GetClientModeTabs function and sends no parameters. The superclass receives the service path,
 * the fixed function body and both listeners. The overrides supply the body text, the action
 * header value and the parser that turns the reply into a GetClientModeTabResponse.
 */
package com.weldaza.fma.client.request.mbo;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.ClientModeTabResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.FunctionDataXmlBody;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the studio's client-mode tabs through the GetClientModeTabs function of the FunctionDataXml SOAP operation.
 */
public class GetClientModeTabRequest extends SoapRequest<FunctionDataXmlBody, GetClientModeTabResponse> {

	public GetClientModeTabRequest(Response.ErrorListener errorListener,
			Response.Listener<GetClientModeTabResponse> responseListener) {
		// A null parameter map means the function is called with no arguments.
		super("/0_5/DataService.asmx", new FunctionDataXmlBody("GetClientModeTabs", null),
				errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, FunctionDataXmlBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		// The action names the generic FunctionDataXml operation, not GetClientModeTabs, so the
		// function that runs is chosen only by the name in the body.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

	@Override
	protected ParserFactory<GetClientModeTabResponse> createParser() {
		return ClientModeTabResponseParser.getInstance();
	}
}
