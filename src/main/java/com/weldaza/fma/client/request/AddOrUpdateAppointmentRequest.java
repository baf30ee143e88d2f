/*
 * Builds an AddOrUpdateAppointments SOAP call to the appointment service for one appointment. One
 * constructor sends UpdateAction Update with the appointment ID and a cancel instruction. The
 * other sends AddNew with location, staff, session type, an optional resource, the start time and
 * notes. Both nest the appointment as Appointments then Appointment, keep the body as a
 * BookingBody tree until createSoapBody renders it, and share the same action and parser.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.AddOrUpdateAppointmentsResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Date;

/**
 * AddOrUpdateAppointments for one appointment of the signed-in member: books a new one, or cancels
 * a booked one (as a late cancel when the member confirmed the late-cancel warning).
 */
public class AddOrUpdateAppointmentRequest extends SoapRequest<BookingBody, AddOrUpdateAppointmentsResponse> {

    /**
     * Cancels the appointment of that ID.
     */
    public AddOrUpdateAppointmentRequest(Long appointmentId, Boolean isLateCancel, boolean sendEmail,
            Response.ErrorListener errorListener, Response.Listener<AddOrUpdateAppointmentsResponse> responseListener) {
        // Boolean.TRUE.equals also handles a null flag: true gives "latecancel", while false and
        // null both give "cancel".
        super("/0_5/AppointmentService.asmx", new BookingBody("AddOrUpdateAppointments")
                .add("UpdateAction", "Update").add("SendEmail", sendEmail)
                .wrap("Appointments", new BookingBody(null).wrap("Appointment", new BookingBody(null)
                        .add("ID", appointmentId)
                        .add("Execute", Boolean.TRUE.equals(isLateCancel) ? "latecancel" : "cancel"))),
                errorListener, responseListener);
    }

    /**
     * Books the session type with that staff member (and resource, when one is given) at the
     * start time.
     */
    public AddOrUpdateAppointmentRequest(Integer locationId, Long staffId, Integer resourceId,
            Integer sessionTypeId, Date startDateTime, String notes, boolean sendEmail,
            Response.ErrorListener errorListener, Response.Listener<AddOrUpdateAppointmentsResponse> responseListener) {
        // Location, Staff and SessionType each wrap their ID in an element of their own. The
        // resource goes through addInts as a ResourceIDs list, even though at most one is given.
        super("/0_5/AppointmentService.asmx", new BookingBody("AddOrUpdateAppointments")
                .add("UpdateAction", "AddNew").add("SendEmail", sendEmail)
                .wrap("Appointments", new BookingBody(null).wrap("Appointment", new BookingBody(null)
                        .wrap("Location", new BookingBody(null).add("ID", locationId))
                        .wrap("Staff", new BookingBody(null).add("ID", staffId))
                        .wrap("SessionType", new BookingBody(null).add("ID", sessionTypeId))
                        .addInts("ResourceIDs", resourceId)
                        .add("StartDateTime", startDateTime)
                        .add("Notes", notes))),
                errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        // Ends with the same operation name that roots both bodies.
        return "http://clients.galrelor.com/api/0_5/AddOrUpdateAppointments";
    }

    @Override
    protected ParserFactory<AddOrUpdateAppointmentsResponse> createParser() {
        // Returns the shared parser instance rather than a new parser for each request.
        return AddOrUpdateAppointmentsResponseParser.getInstance();
    }
}
