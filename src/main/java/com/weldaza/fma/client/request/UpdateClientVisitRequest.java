/*
 * Marks one visit as signed in through UpdateClientVisits on the client service. The constructor
 * keeps the visit ID in a SignInVisitBody, SoapBodyBuilder writes a single Visit entry, and
 * UpdateClientVisitsResponseParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.parse.UpdateClientVisitsResponseParser;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.SignInVisitBody;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Signs a visit in (self check-in) through the UpdateClientVisits SOAP operation; the answer
 * holds the visit as the server now has it.
 */
public class UpdateClientVisitRequest extends SoapRequest<SignInVisitBody, UpdateClientVisitsResponse> {

    public UpdateClientVisitRequest(long visitId, Response.ErrorListener errorListener,
            Response.Listener<UpdateClientVisitsResponse> responseListener) {
        // The body can only set SignedIn to true. Any visit ID, including 0 or a negative one, is
        // sent as given in its decimal form.
        super("/0_5/ClientService.asmx", new SignInVisitBody(visitId), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, SignInVisitBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/UpdateClientVisits";
    }

    @Override
    protected ParserFactory<UpdateClientVisitsResponse> createParser() {
        return UpdateClientVisitsResponseParser.getInstance();
    }
}
