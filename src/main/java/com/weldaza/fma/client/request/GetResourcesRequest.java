/*
 * Sends GetResources to the appointment service for one session type between two date-times. The
 * constructor builds a BookingBody, BookingBodyBuilder turns it into the envelope, and the shared
 * GetResourcesParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetResourcesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * GetResources: the rooms and equipment free for a session type over an appointment's time.
 */
public class GetResourcesRequest extends SoapRequest<BookingBody, GetResourcesResponse> {

    public GetResourcesRequest(Date startDateTime, Date endDateTime, Integer sessionTypeId,
            Response.ErrorListener errorListener, Response.Listener<GetResourcesResponse> responseListener) {
        // The elements go out in call order: SessionTypeIDs, then StartDateTime, then EndDateTime,
        // the times with the clock time included. A null sessionTypeId still writes an empty
        // SessionTypeIDs list, while a null time drops its element.
        super("/0_5/AppointmentService.asmx", new BookingBody("GetResources").addInts("SessionTypeIDs", sessionTypeId)
                .add("StartDateTime", startDateTime).add("EndDateTime", endDateTime), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetResources";
    }

    @Override
    protected ParserFactory<GetResourcesResponse> createParser() {
        return GetResourcesParser.getInstance();
    }
}
