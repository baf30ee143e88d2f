/*
 * Asks the client service for clients as a SOAP call, with isCurrentUser carried in the body, and
 * parses the reply with ClientsParser. An optional flag adds an AddUser header: the four-argument
 * constructor sets it after delegating to the three-argument one, and getHeaders reads it when
 * Volley asks for the request headers.
 */
package com.weldaza.fma.client.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.weldaza.fma.client.parse.ClientsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetClientsBody;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import com.galrelor.android.util.log.Logger;

import java.util.Map;

public class GetClientsRequest extends SoapRequest<GetClientsBody, GetClientsResponse> {

    
    /**
     * False unless the four-argument constructor sets it; when true, getHeaders adds AddUser with
     * the value true.
     */
    private boolean addUser;
    
	public GetClientsRequest(Response.ErrorListener errorListener,
			Response.Listener<GetClientsResponse> responseListener,
			boolean isCurrentUser) {
		// isCurrentUser goes only into the body and has no effect on the headers.
		super("/0_5/ClientService.asmx", new GetClientsBody(isCurrentUser),
				errorListener, responseListener);
		
		setExpectSuccess(true);
	}
	
	public GetClientsRequest(Response.ErrorListener errorListener,
            Response.Listener<GetClientsResponse> responseListener,
            boolean isCurrentUser, boolean addUser) {
        // The base constructor runs first, so addUser is still false during it and is set just
        // after.
        this(errorListener, responseListener, isCurrentUser);
        this.addUser = addUser;
	}
   

	@Override
	protected String createSoapBody(ApiSession apiSession, GetClientsBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetClients";
	}

	@Override
	protected ParserFactory<GetClientsResponse> createParser() {
		return ClientsParser.getInstance();
	}

	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
	    // The AddUser entry is put into the map the base class returns, so that map must accept
	    // put.
	    Map<String, String> headers = super.getHeaders();
	    
	    if (addUser) {
            headers.put("AddUser", "true");
            
            // Logs the header names, not their values.
            Logger.debug("Updated Request Headers = \n%s", headers.keySet());
        }
	    return headers;
	}
}
