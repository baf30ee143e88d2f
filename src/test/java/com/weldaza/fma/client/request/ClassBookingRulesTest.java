/*
 * Books classes on StandInBackend over plain HTTP, building the SOAP bodies with the app's body
 * builders and reading the answers with the app's parsers. Every call goes through send, which
 * posts a body to a service's .asmx endpoint with the action in the SOAPAction header and hands
 * the XML to a ParserFactory. firstClass and book are thin wrappers that fix the service, action
 * and parser. Both tests use one backend and check only changes around their own bookings, on
 * different schedules.
 */
package com.weldaza.fma.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.client.parse.AddClientsToClassesParser;
import com.weldaza.fma.client.parse.ClassSchedulesParser;
import com.weldaza.fma.client.parse.GetClientVisitsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.parse.ResponseParser;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetClientScheduleBody;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.ApiSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBackend;

/**
 * Class booking with the SOAP bodies the app's AddClientsToClassesRequest and GetClassSchedulesRequest
 * write (those requests' SoapRequest base is not in the build yet) and the app's parsers, against
 * the stand-in: a booking takes one place and adds the member's visit; a class with no pass for its
 * program is refused as needing payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassBookingRulesTest {

    /**
     * Loopback address of the backend; send appends the versioned service path to it.
     */
    private static final String BASE = "http://127.0.0.1:" + StandInBackend.PORT;
    private static final String CLIENT = "100045";
    /**
     * Site and location ids that both body builders put into every request.
     */
    private static final ApiSession SITE = new ApiSession() {
        @Override
        public String getSiteid() {
            return "5001";
        }

        @Override
        public String getLocationid() {
            return "1";
        }
    };

    @BeforeClass
    public static void startBackend() {
        // Runs once for the whole class, before either test; neither test relies on absolute
        // counts, only on the change around its own booking.
        StandInBackend.start();
    }

    @Test
    public void bookingTakesAPlaceAndAddsTheVisit() throws Exception {
        ClassData before = firstClass(7004);
        AddClientsToClassesResponse booked = book(before.getId());
        assertTrue(booked.isSuccess());

        ClassData after = firstClass(7004);
        // The cast unboxes the count so both arguments are int and the primitive assertEquals
        // overload applies; e.g. 3 booked before must read 4 after.
        assertEquals(before.getTotalBooked() + 1, (int) after.getTotalBooked());
        GetVisitsResponse visits = send("ClientService", "GetClientSchedule", SoapBodyBuilder.build(SITE,
                new GetClientScheduleBody(CLIENT, before.getStartDateTime(), before.getStartDateTime())), SCHEDULE);
        boolean found = false;
        for (Visit visit : visits.getVisits()) {
            // The or-assignment keeps found true once any visit carries the booked class id; a
            // visit with a null class id just compares false.
            found |= before.getId().equals(visit.getClassID());
        }
        assertTrue(found);
    }

    @Test
    public void classWithoutPassNeedsPayment() throws Exception {
        AddClientsToClassesResponse refused = book(firstClass(7002).getId());
        assertFalse(refused.isSuccess());
        // The refused class is read from the needs-payment list, and its first message must map to
        // the no-payment-options string resource.
        ClassData unpaid = refused.getClassesWithNeedsPaymentError().get(0);
        assertEquals(R.string.class_error_no_payment_options,
                AddClientsToClassesResponse.convertMessageToStringResource(unpaid.getMessages().get(0)));
    }

    @SuppressWarnings("unchecked")
    private static final ParserFactory<GetVisitsResponse> SCHEDULE = new GetClientVisitsParser() {
        @Override
        public String getResultElementName() {
            return "GetClientScheduleResult";
        }
    };

    @SuppressWarnings("unchecked")
    private static ClassData firstClass(int scheduleId) throws Exception {
        GetClassScheduleResponse response = (GetClassScheduleResponse) send("ClassService", "GetClassSchedules", BookingBodyBuilder.build(SITE,
                new BookingBody("GetClassSchedules").addInts("ClassScheduleIDs", scheduleId)), ClassSchedulesParser.getInstance());
        // Takes the first class of the one requested schedule; an empty class list makes get(0)
        // throw and fails the test.
        return response.getClassSchedule().getClasses().get(0);
    }

    @SuppressWarnings("unchecked")
    private static AddClientsToClassesResponse book(Integer classId) throws Exception {
        // ClientIDs wraps an unnamed body holding a single string entry with CLIENT, and ClassIDs
        // carries the one class id.
        return (AddClientsToClassesResponse) send("ClassService", "AddClientsToClasses", BookingBodyBuilder.build(SITE, new BookingBody("AddClientsToClasses")
                .wrap("ClientIDs", new BookingBody(null).add("string", CLIENT)).addInts("ClassIDs", classId)),
                AddClientsToClassesParser.getInstance());
    }

    private static <R extends BaseMindBodyResponse> R send(String service, String action, String body,
                                                           ParserFactory<R> parser) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/0_5/" + service + ".asmx").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestProperty("SOAPAction", "http://clients.galrelor.com/api/0_5/" + action);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more is read from the error stream, so a fault body is still parsed
        // instead of getInputStream throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return ResponseParser.parse(new StringReader(xml), parser.getResponseType(), parser);
        }
    }
}
