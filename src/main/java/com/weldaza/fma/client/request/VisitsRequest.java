/*
 * Sends GetClientVisits to the client service for the session's client over a range of days. It
 * uses the same ClientRangeBody and builder as the purchases request and differs only in the
 * operation and the unpaid-only flag. GetClientVisitsParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.parse.GetClientVisitsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.ClientRangeBody;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * Fetches the signed-in client's visits from the start day to the end day through the
 * GetClientVisits SOAP operation, only the unpaid ones when unpaidsOnly is set.
 */
public class VisitsRequest extends SoapRequest<ClientRangeBody, GetVisitsResponse> {

    public VisitsRequest(Date startDate, Date endDate, boolean unpaidsOnly, Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> responseListener) {
        // The boolean is boxed to a non-null Boolean, so UnpaidsOnly is always written, false
        // included. GetClientPurchasesRequest instead passes null and omits it. The client ID is
        // read from AppSession when the request is built.
        super("/0_5/ClientService.asmx", new ClientRangeBody("GetClientVisits",
                AppSession.getInstance(Application.getInstance()).getClientId(), startDate, endDate, unpaidsOnly),
                errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, ClientRangeBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientVisits";
    }

    @Override
    protected ParserFactory<GetVisitsResponse> createParser() {
        return GetClientVisitsParser.getInstance();
    }
}
