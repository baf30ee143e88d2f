/*
 * Sends GetLocations to the site service with no parameters of its own, and reads the reply with
 * the shared LocationsParser.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.LocationsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the studio's locations through the GetLocations SOAP operation of the site service.
 */
public class GetLocationsRequest extends SoapRequest<Void, GetLocationsResponse> {

	public GetLocationsRequest(Response.ErrorListener errorListener,
			Response.Listener<GetLocationsResponse> responseListener) {
		// The body parameter is null because createSoapBody ignores it. createSoapBody writes an
		// envelope whose Request holds only the credentials and the optional LocationID.
		super("/0_5/SiteService.asmx", null, errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, Void params) {
		return SoapBodyBuilder.build(apiSession, "GetLocations");
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetLocations";
	}

	@Override
	protected ParserFactory<GetLocationsResponse> createParser() {
		return LocationsParser.getInstance();
	}
}
