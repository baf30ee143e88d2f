/*
 * Drives appointment booking end to end: requests are built with BookingBody, serialized by
 * BookingBodyBuilder.build with a fixed site, posted over HTTP to the backend started once before
 * all tests, and parsed with the app's own parsers. Each test first signs in through signIn and
 * passes the bearer token to every send. items lists staff 12's free stretches, times asks for
 * start times inside one stretch, and book and cancel build the two appointment update bodies.
 * Bookings change the backend's availability, so the tests read items again after each booking or
 * cancel.
 */
package com.weldaza.fma.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.client.parse.ActiveSessionTimesParser;
import com.weldaza.fma.client.parse.AddOrUpdateAppointmentsResponseParser;
import com.weldaza.fma.client.parse.BookableItemsParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.parse.ResponseParser;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.session.ApiSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBackend;

/**
 * The rules appointment booking rests on, with the app's SOAP bodies and parsers against the
 * stand-in: free times are sliced out of staff availability (a booking takes its slot, a cancel
 * gives it back) and a cancel inside the late-cancel window needs the late-cancel flag.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest {

    /**
     * All requests go to the loopback address on the port StandInBackend listens on, so
     * startBackend must have run first.
     */
    private static final String BASE = "http://127.0.0.1:" + StandInBackend.PORT;
    /**
     * The session handed to BookingBodyBuilder.build, fixed at site 5001 and location 1, matching
     * the Location ID 1 that book sends.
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

    /**
     * Runs once before any test so that every HTTP call below has a server to reach.
     */
    @BeforeClass
    public static void startBackend() {
        StandInBackend.start();
    }

    @Test
    public void bookingTakesItsSlotOutOfTheFreeTimesAndCancelGivesItBack() throws Exception {
        String token = signIn();
        // The search covers the whole day three days ahead, from midnight to the next midnight.
        Date from = day(3, 0);
        Date to = day(4, 0);
        ScheduleItem window = firstItem(token, from, to);
        // Staff 12 is free 09:00-12:00; a 60-minute session can start until 11:00.
        assertEquals(day(3, 9), window.getStartDateTime());
        assertEquals(day(3, 11), window.getBookableEndDateTime());
        // Three start times are offered between 09:00 and the 11:00 bookable end.
        assertEquals(3, times(token, window).size());

        // Books session type 401 with staff 12 at 10:00, the middle of the free stretch.
        AddOrUpdateAppointmentsResponse booked = send(token, "AddOrUpdateAppointments",
                book(day(3, 10), 401), AddOrUpdateAppointmentsParserHolder.PARSER);
        assertTrue(booked.isSuccess());

        // 10:00-11:00 is taken: 09:00-10:00 and 11:00-12:00 are left, one start each.
        List<ScheduleItem> left = items(token, from, to);
        assertEquals(2, left.size());
        assertEquals(day(3, 9), left.get(0).getBookableEndDateTime());
        assertEquals(day(3, 11), left.get(1).getStartDateTime());
        // The morning stretch's start and bookable end are both 09:00, so exactly one start time
        // is offered.
        assertEquals(1, times(token, left.get(0)).size());

        // A plain cancel three days ahead lies outside the late-cancel window, so it succeeds and
        // the two stretches merge back into one.
        AddOrUpdateAppointmentsResponse cancelled = send(token, "AddOrUpdateAppointments",
                cancel(booked.getAppointment().getAppointmentID(), "cancel"), AddOrUpdateAppointmentsParserHolder.PARSER);
        assertTrue(cancelled.isSuccess());
        assertEquals(1, items(token, from, to).size());
    }

    @Test
    public void cancelInsideTheLateCancelWindowIsRefusedUnlessLate() throws Exception {
        String token = signIn();
        // Some free hour always starts within the next 24 hours, the late-cancel window.
        Date now = new Date();
        // Books the start of the first free stretch within 24 hours, so the appointment lies
        // inside the late-cancel window.
        ScheduleItem soon = firstItem(token, now, new Date(now.getTime() + 24 * 3600 * 1000L));
        AddOrUpdateAppointmentsResponse booked = send(token, "AddOrUpdateAppointments",
                book(soon.getStartDateTime(), 401), AddOrUpdateAppointmentsParserHolder.PARSER);
        assertTrue(booked.isSuccess());
        Long id = booked.getAppointment().getAppointmentID();

        // A plain cancel is refused, and the failure maps to the late-cancel warning resource.
        AddOrUpdateAppointmentsResponse refused = send(token, "AddOrUpdateAppointments",
                cancel(id, "cancel"), AddOrUpdateAppointmentsParserHolder.PARSER);
        assertFalse(refused.isSuccess());
        assertEquals(R.string.appointment_late_cancel_warning_msg, refused.getHumanizedMessageResource());

        // Repeating the cancel with Execute latecancel for the same ID succeeds.
        assertTrue(send(token, "AddOrUpdateAppointments", cancel(id, "latecancel"),
                AddOrUpdateAppointmentsParserHolder.PARSER).isSuccess());
    }

    @Test
    public void typeNeedingPaymentIsRefusedAsNoPayment() throws Exception {
        String token = signIn();
        ScheduleItem window = firstItem(token, day(5, 0), day(6, 0));
        // Booking session type 402 at the stretch's start is refused, and the failure maps to the
        // no-payment resource.
        AddOrUpdateAppointmentsResponse refused = send(token, "AddOrUpdateAppointments",
                book(window.getStartDateTime(), 402), AddOrUpdateAppointmentsParserHolder.PARSER);
        assertFalse(refused.isSuccess());
        assertEquals(R.string.appointment_no_payment, refused.getHumanizedMessageResource());
    }

    /** The parser typed for the response (the app's parsers are raw types). */
    private static final class AddOrUpdateAppointmentsParserHolder {
        /**
         * Assigning the raw instance to a typed field needs this one suppression, after which send
         * returns AddOrUpdateAppointmentsResponse without casts.
         */
        @SuppressWarnings("unchecked")
        static final ParserFactory<AddOrUpdateAppointmentsResponse> PARSER = AddOrUpdateAppointmentsResponseParser.getInstance();
    }

    /**
     * Builds an AddNew update whose Appointments list holds one Appointment at location 1 with
     * staff 12, the staff that items keeps, plus the given session type and start. Only the outer
     * body carries the action name; the nested bodies are built with null.
     */
    private static BookingBody book(Date start, int sessionTypeId) {
        return new BookingBody("AddOrUpdateAppointments").add("UpdateAction", "AddNew")
                .wrap("Appointments", new BookingBody(null).wrap("Appointment", new BookingBody(null)
                        .wrap("Location", new BookingBody(null).add("ID", 1))
                        .wrap("Staff", new BookingBody(null).add("ID", 12))
                        .wrap("SessionType", new BookingBody(null).add("ID", sessionTypeId))
                        .add("StartDateTime", start)));
    }

    /**
     * Builds an Update of an existing appointment by its ID; Execute carries cancel or latecancel,
     * the two values the tests use.
     */
    private static BookingBody cancel(Long id, String execute) {
        return new BookingBody("AddOrUpdateAppointments").add("UpdateAction", "Update")
                .wrap("Appointments", new BookingBody(null).wrap("Appointment", new BookingBody(null)
                        .add("ID", id).add("Execute", execute)));
    }

    /**
     * Throws IndexOutOfBoundsException when staff 12 has no free stretch in the range, which fails
     * the test at once.
     */
    private static ScheduleItem firstItem(String token, Date from, Date to) throws Exception {
        return items(token, from, to).get(0);
    }

    /** The free stretches of staff member 12 (the other coach's hours left out). */
    @SuppressWarnings("unchecked")
    private static List<ScheduleItem> items(String token, Date from, Date to) throws Exception {
        // Asks for stretches bookable for session type 401 between the two dates; the reply can
        // hold other staff, filtered out below.
        GetBookableItemsResponse response = (GetBookableItemsResponse) send(token, "GetBookableItems", new BookingBody("GetBookableItems")
                .addInts("SessionTypeIDs", 401).add("StartDate", from).add("EndDate", to), BookableItemsParser.getInstance());
        List<ScheduleItem> items = new ArrayList<>();
        for (ScheduleItem item : response.getScheduleItems()) {
            // Compares the staff ID with the long 12, so items of any other staff are skipped.
            if (item.getStaff().getId() == 12L) {
                items.add(item);
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static List<Time> times(String token, ScheduleItem item) throws Exception {
        // Asks for type 401 start times from the stretch's start to its bookable end, so a stretch
        // whose two ends match yields one time.
        return ((com.weldaza.fma.model.GetActiveSessionTimesResponse) send(token, "GetActiveSessionTimes",
                new BookingBody("GetActiveSessionTimes").addInts("SessionTypeIDs", 401)
                        .add("StartTime", item.getStartDateTime()).add("EndTime", item.getBookableEndDateTime()),
                ActiveSessionTimesParser.getInstance())).getTimes();
    }

    /** That many days from today at that hour. */
    private static Date day(int days, int hour) {
        // Calendar.add rolls into the next month or year as needed; zeroing minute, second and
        // millisecond makes day(3, 9) exactly 09:00:00.000, so it compares equal to dates parsed
        // from the replies.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    private static <R extends BaseMindBodyResponse> R send(String token, String action, BookingBody body,
                                                           ParserFactory<R> parser) throws Exception {
        // Serializes the body with the fixed site and posts it to the appointment service, with
        // the SOAPAction header naming the action; the reply, success or failure, goes to
        // ResponseParser with the parser's response type.
        String xml = post("/0_5/AppointmentService.asmx", BookingBodyBuilder.build(SITE, body), "text/xml",
                "http://clients.galrelor.com/api/0_5/" + action, token);
        return ResponseParser.parse(new StringReader(xml), parser.getResponseType(), parser);
    }

    private static String signIn() throws Exception {
        // A password grant posted as JSON, with neither SOAPAction nor token; each test signs in
        // anew.
        String json = post("/connect/token", "{\"grant_type\":\"password\",\"username\":\"alex.morgan@boxercise.test\","
                + "\"password\":\"Punch2024!\"}", "application/json", null, null);
        // Reads access_token from the JSON reply with Gson; a reply without that field fails here
        // with an exception.
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("access_token").getAsString();
    }

    private static String post(String path, String body, String type, String soapAction, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod("POST");
        // Must be set before getOutputStream so the request body can be written.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // The SOAPAction and Authorization headers are sent only when given, which lets signIn
        // reuse this method.
        if (soapAction != null) {
            connection.setRequestProperty("SOAPAction", soapAction);
        }
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above getInputStream would throw, so the error stream is read
        // instead, letting failure replies reach the parser.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // readAllBytes needs Java 9 or later; the reply is decoded as UTF-8, the same charset
            // the body was written in.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
