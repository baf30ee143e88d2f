/*
 * Builds a call to the client service's GetClientReferralTypes SOAP operation. It carries no
 * parameters, so the params type is Void and null is passed up. The body is made from the session
 * and the operation name. The action value ends in that same operation name, and
 * ReferralTypesParser turns the reply into a GetClientReferralTypesResponse.
 */
package com.weldaza.fma.data.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.ReferralTypesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the studio's referral types (the answers to "referred by"), through the GetClientReferralTypes SOAP operation of the client service.
 */
public class GetClientReferralTypesRequest extends SoapRequest<Void, GetClientReferralTypesResponse> {

	public GetClientReferralTypesRequest(Response.ErrorListener errorListener,
			Response.Listener<GetClientReferralTypesResponse> responseListener) {
		// The path is the client service, not the data service, and the params are null because
		// the Void type has no other value.
		super("/0_5/ClientService.asmx", null, errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, Void params) {
		// The params argument is ignored; the body builder gets only the session and the operation
		// name.
		return SoapBodyBuilder.build(apiSession, "GetClientReferralTypes");
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetClientReferralTypes";
	}

	@Override
	protected ParserFactory<GetClientReferralTypesResponse> createParser() {
		return ReferralTypesParser.getInstance();
	}
}
