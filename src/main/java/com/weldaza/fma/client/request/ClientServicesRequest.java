/*
 * Builds a GetClientServices SOAP call to the client service for the given date range, programs
 * and session types, limited to active services when asked. SoapBodyBuilder renders the
 * GetClientServicesBody with the ApiSession passed to createSoapBody, and ClientServicesParser
 * reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.parse.ClientServicesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetClientServicesBody;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * Fetches the signed-in client's services (passes and their remaining visits) of the given
 * programs through the GetClientServices SOAP operation.
 */
public class ClientServicesRequest extends SoapRequest<GetClientServicesBody, GetClientServicesResponse> {

    public ClientServicesRequest(Date startDate, Date endDate, int[] programIds, int[] sessionTypeIds,
            boolean showActiveOnly, Response.ErrorListener errorListener,
            Response.Listener<GetClientServicesResponse> responseListener) {
        // The client ID is read from AppSession once, when the request is built. The body
        // therefore names whichever client the session holds at that moment, not at the time the
        // request is sent.
        super("/0_5/ClientService.asmx", new GetClientServicesBody(
                AppSession.getInstance(Application.getInstance()).getClientId(), startDate, endDate, programIds,
                sessionTypeIds, showActiveOnly), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, GetClientServicesBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientServices";
    }

    @Override
    protected ParserFactory<GetClientServicesResponse> createParser() {
        // Returns the shared parser instance.
        return ClientServicesParser.getInstance();
    }
}
