/*
 * Builds a GetActiveSessionTimes SOAP call to the appointment service for one session type between
 * a start and an end time; ActiveSessionTimesParser reads the reply. createSoapBody renders the
 * BookingBody tree with the ApiSession it receives.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.ActiveSessionTimesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * GetActiveSessionTimes: the start times still free for a session type between two times.
 */
public class GetActiveSessionTimesRequest extends SoapRequest<BookingBody, GetActiveSessionTimesResponse> {

    public GetActiveSessionTimesRequest(Integer sessionTypeId, Date startTime, Date endTime,
            Response.ErrorListener errorListener, Response.Listener<GetActiveSessionTimesResponse> responseListener) {
        // The single session type goes through addInts as the only entry of SessionTypeIDs. The
        // two times are added as Date values, not as text already formatted here.
        super("/0_5/AppointmentService.asmx", new BookingBody("GetActiveSessionTimes").addInts("SessionTypeIDs", sessionTypeId)
                .add("StartTime", startTime).add("EndTime", endTime), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetActiveSessionTimes";
    }

    @Override
    protected ParserFactory<GetActiveSessionTimesResponse> createParser() {
        return ActiveSessionTimesParser.getInstance();
    }
}
