/*
 * Sends GetClientPurchases to the client service for the client ID held by AppSession, over a
 * range of calendar days. The body is a ClientRangeBody with no unpaid-only flag, and
 * SoapBodyBuilder writes it; GetClientPurchasesParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.parse.GetClientPurchasesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.ClientRangeBody;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * Fetches what the signed-in client bought from the start day to the end day through the
 * GetClientPurchases SOAP operation.
 */
public class GetClientPurchasesRequest extends SoapRequest<ClientRangeBody, GetPurchasesResponse> {

    public GetClientPurchasesRequest(Date startDate, Date endDate, Response.ErrorListener errorListener,
            Response.Listener<GetPurchasesResponse> responseListener) {
        // The client ID is read once, when the request is built, and kept in the body's final
        // field. The null unpaidsOnly makes SoapBodyBuilder leave the UnpaidsOnly element out.
        // Both dates must be non-null, because build formats them directly.
        super("/0_5/ClientService.asmx", new ClientRangeBody("GetClientPurchases",
                AppSession.getInstance(Application.getInstance()).getClientId(), startDate, endDate, null),
                errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, ClientRangeBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientPurchases";
    }

    @Override
    protected ParserFactory<GetPurchasesResponse> createParser() {
        return GetClientPurchasesParser.getInstance();
    }
}
