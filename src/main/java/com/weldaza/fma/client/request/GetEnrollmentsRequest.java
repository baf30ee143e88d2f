/*
 * Sends GetEnrollments to the class service with a start and an end date-time. BookingBodyBuilder
 * writes the envelope, and the shared EnrollmentsParser reads the reply into a
 * GetEnrollmentsResponse.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.EnrollmentsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * GetEnrollments: the workshops (multi-day enrollments) running between two dates.
 */
public class GetEnrollmentsRequest extends SoapRequest<BookingBody, GetEnrollmentsResponse> {

    public GetEnrollmentsRequest(Date startDate, Date endDate,
            Response.ErrorListener errorListener, Response.Listener<GetEnrollmentsResponse> responseListener) {
        // add formats each Date as yyyy-MM-dd'T'HH:mm:ss in the device's default time zone,
        // because the SimpleDateFormat gets no zone. A null date is skipped, so that bound is then
        // left out of the request.
        super("/0_5/ClassService.asmx", new BookingBody("GetEnrollments").add("StartDate", startDate).add("EndDate", endDate), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetEnrollments";
    }

    @Override
    protected ParserFactory<GetEnrollmentsResponse> createParser() {
        return EnrollmentsParser.getInstance();
    }
}
