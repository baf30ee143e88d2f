/*
 * Builds the GetClassSchedules call to the class service for one class schedule ID. The
 * constructor packs the ID into a BookingBody and hands the service path, body and listeners to
 * SoapRequest. The overrides then supply what that base class needs: BookingBodyBuilder turns the
 * body into the envelope, a fixed SOAP action names the operation, and the shared
 * ClassSchedulesParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.ClassSchedulesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * GetClassSchedules: loads one class schedule with its classes, for a recurring sign-up.
 */
public class GetClassSchedulesRequest extends SoapRequest<BookingBody, GetClassScheduleResponse> {

    public GetClassSchedulesRequest(Integer classScheduleId, Response.ErrorListener errorListener,
            Response.Listener<GetClassScheduleResponse> responseListener) {
        // addInts always writes the ClassScheduleIDs element and skips only null values, so a null
        // classScheduleId still sends an empty ClassScheduleIDs list rather than leaving it out.
        super("/0_5/ClassService.asmx", new BookingBody("GetClassSchedules").addInts("ClassScheduleIDs", classScheduleId),
                errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClassSchedules";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ParserFactory<GetClassScheduleResponse> createParser() {
        return ClassSchedulesParser.getInstance();
    }
}
