/*
 * Sends one client and a map of custom fields to the client service as an add-or-update SOAP call,
 * and hands the parsed AddOrUpdateClientResponse to the Volley listener. The base SoapRequest asks
 * this class for the body, the SOAP action and the parser.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.AddOrUpdateClientResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.AddOrUpdateClientsBody;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Map;

public class AddOrUpdateClientRequest extends SoapRequest<AddOrUpdateClientsBody, AddOrUpdateClientResponse> {

	public AddOrUpdateClientRequest(Client client, Map<String, String> customFields,
			Response.ErrorListener errorListener,
			Response.Listener<AddOrUpdateClientResponse> responseListener) {
		// The client and custom fields are wrapped in an AddOrUpdateClientsBody, which
		// createSoapBody later turns into the body text together with the session.
		super("/0_5/ClientService.asmx", new AddOrUpdateClientsBody(client,
				customFields), errorListener, responseListener);
		
		// Expect success is set to false here, whereas GetClientsRequest sets it to true.
		this.setExpectSuccess(false);
	}


	@Override
	protected String createSoapBody(ApiSession apiSession, AddOrUpdateClientsBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}


	@Override
	protected ParserFactory<AddOrUpdateClientResponse> createParser() {
		return AddOrUpdateClientResponseParser.getInstance();
	}


	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/AddOrUpdateClients";
	}

}
