/*
 * Builds a GetBookableItems SOAP call to the appointment service for one session type over a date
 * range. BookingBodyBuilder renders the body and the shared BookableItemsParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.BookableItemsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * GetBookableItems: the staff availability a session type can still be booked in, per day.
 */
public class GetBookableItemsRequest extends SoapRequest<BookingBody, GetBookableItemsResponse> {

    public GetBookableItemsRequest(Integer sessionTypeId, Date startDate, Date endDate,
            Response.ErrorListener errorListener, Response.Listener<GetBookableItemsResponse> responseListener) {
        // Same body shape as GetActiveSessionTimes, but the range goes under StartDate and EndDate
        // instead of StartTime and EndTime. The single session type is sent as the only entry of
        // SessionTypeIDs.
        super("/0_5/AppointmentService.asmx", new BookingBody("GetBookableItems").addInts("SessionTypeIDs", sessionTypeId)
                .add("StartDate", startDate).add("EndDate", endDate), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        // Ends with the same operation name that roots the body.
        return "http://clients.galrelor.com/api/0_5/GetBookableItems";
    }

    @Override
    protected ParserFactory<GetBookableItemsResponse> createParser() {
        return BookableItemsParser.getInstance();
    }
}
