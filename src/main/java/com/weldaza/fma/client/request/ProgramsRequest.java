/*
 * Sends GetPrograms to the site service with a single OnlineOnly flag, and reads the reply with
 * the shared GetProgramsParser.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetProgramsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetProgramsBody;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the studio's programs through the GetPrograms SOAP operation of the site service, all of
 * them or only those bookable online.
 */
public class ProgramsRequest extends SoapRequest<GetProgramsBody, GetProgramsResponse> {

    public ProgramsRequest(boolean onlineOnly, Response.ErrorListener errorListener,
            Response.Listener<GetProgramsResponse> responseListener) {
        // OnlineOnly is a primitive boolean, so it is always written, and false is sent explicitly
        // rather than left out.
        super("/0_5/SiteService.asmx", new GetProgramsBody(onlineOnly), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, GetProgramsBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetPrograms";
    }

    @Override
    protected ParserFactory<GetProgramsResponse> createParser() {
        return GetProgramsParser.getInstance();
    }
}
