/*
 * Builds a call to the client service's GetRequiredClientFields SOAP operation with no parameters,
 * hence the Void params type and the null passed up. The body comes from the session plus the
 * operation name. The action value is that operation's own, and a dedicated parser yields a
 * GetRequiredClientFieldsResponse.
 */
package com.weldaza.fma.data.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetRequiredClientFieldsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the names of the client fields the studio requires on a new account, through the GetRequiredClientFields SOAP operation of the client service.
 */
public class GetRequiredClientFieldsRequest extends SoapRequest<Void, GetRequiredClientFieldsResponse> {

	public GetRequiredClientFieldsRequest(Response.ErrorListener errorListener,
			Response.Listener<GetRequiredClientFieldsResponse> responseListener) {
		// There are no parameters, so null is the only value the Void type allows.
		super("/0_5/ClientService.asmx", null, errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, Void params) {
		// The params argument is not used; the operation name passed here must match the one at
		// the end of the action value.
		return SoapBodyBuilder.build(apiSession, "GetRequiredClientFields");
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetRequiredClientFields";
	}

	@Override
	protected ParserFactory<GetRequiredClientFieldsResponse> createParser() {
		return GetRequiredClientFieldsParser.getInstance();
	}
}
