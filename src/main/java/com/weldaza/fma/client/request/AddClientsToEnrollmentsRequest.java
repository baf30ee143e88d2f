/*
 * Builds an AddClientsToEnrollments SOAP call to the class service for one class schedule, with a
 * flag for the confirmation email; the shared AddClientsToEnrollmentsResponseParser reads the
 * reply. The body stays a BookingBody tree until createSoapBody renders it with the ApiSession it
 * receives.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.AddClientsToEnrollmentsResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * AddClientsToEnrollments: enrolls the signed-in member in a workshop.
 */
public class AddClientsToEnrollmentsRequest extends SoapRequest<BookingBody, AddClientsToEnrollmentsResponse> {

    public AddClientsToEnrollmentsRequest(Integer classScheduleId, boolean sendEmail,
            Response.ErrorListener errorListener, Response.Listener<AddClientsToEnrollmentsResponse> responseListener) {
        // The one schedule ID still goes through addInts under the plural ClassScheduleIDs, as a
        // list with a single entry.
        super("/0_5/ClassService.asmx", new BookingBody("AddClientsToEnrollments").addInts("ClassScheduleIDs", classScheduleId)
                .add("SendEmail", sendEmail), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        // The action ends with the same operation name that roots the body.
        return "http://clients.galrelor.com/api/0_5/AddClientsToEnrollments";
    }

    @Override
    protected ParserFactory<AddClientsToEnrollmentsResponse> createParser() {
        return AddClientsToEnrollmentsResponseParser.getInstance();
    }
}
