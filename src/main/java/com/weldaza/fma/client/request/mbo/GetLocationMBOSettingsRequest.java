/*
 * Builds a SOAP call to the data service's FunctionDataXml operation for the
 * GetLocationMBOSettings function, with no parameters. The superclass gets the service path, the
 * fixed body and the listeners. The overrides give the body text, the action value and a dedicated
 * parser that produces a GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.client.request.mbo;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.LocationSettingsResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.FunctionDataXmlBody;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the studio's settings for the session's location through the GetLocationMBOSettings function of the FunctionDataXml SOAP operation.
 */
public class GetLocationMBOSettingsRequest extends SoapRequest<FunctionDataXmlBody, GetLocationMBOSettingsResponse> {

	public GetLocationMBOSettingsRequest(Response.ErrorListener errorListener,
			Response.Listener<GetLocationMBOSettingsResponse> responseListener) {
		// No parameter map is sent. Any location choice therefore has to come from the session
		// that SoapBodyBuilder receives, not from this body.
		super("/0_5/DataService.asmx", new FunctionDataXmlBody("GetLocationMBOSettings", null),
				errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, FunctionDataXmlBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		// This is the same action value as the other FunctionDataXml calls; only the function name
		// in the body tells them apart.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

	@Override
	protected ParserFactory<GetLocationMBOSettingsResponse> createParser() {
		return LocationSettingsResponseParser.getInstance();
	}
}
