/*
 * Sends GetClientSchedule to the client service for the session's client over a range of days. A
 * one-date constructor asks for a single day. The reply is read by one shared
 * GetClientVisitsParser that is pointed at the GetClientScheduleResult element, so schedule
 * replies become the same GetVisitsResponse as visit replies.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.parse.GetClientVisitsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetClientScheduleBody;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * Fetches the signed-in client's booked visits from the start day to the end day through the
 * GetClientSchedule SOAP operation; its result holds Visits as GetClientVisits does.
 */
public class GetClientScheduleRequest extends SoapRequest<GetClientScheduleBody, GetVisitsResponse> {

    /**
     * A single static instance serves every request. The anonymous subclass overrides only the
     * result element name, so the rest of the visit parsing is inherited unchanged.
     */
    private static final GetClientVisitsParser PARSER = new GetClientVisitsParser() {
        @Override
        public String getResultElementName() {
            return "GetClientScheduleResult";
        }
    };

    public GetClientScheduleRequest(Date startDate, Date endDate, Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> responseListener) {
        super("/0_5/ClientService.asmx",
                new GetClientScheduleBody(AppSession.getInstance(Application.getInstance()).getClientId(), startDate, endDate),
                errorListener, responseListener);
    }

    /**
     * The visits of that one day.
     */
    public GetClientScheduleRequest(Date date, Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> responseListener) {
        // The same Date is used for both bounds. build keeps only the yyyy-MM-dd part, so a time
        // of 09:00 and a time of 21:00 on the same day produce identical requests.
        this(date, date, errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, GetClientScheduleBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientSchedule";
    }

    @Override
    protected ParserFactory<GetVisitsResponse> createParser() {
        return PARSER;
    }
}
