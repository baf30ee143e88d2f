/*
 * Feeds hand-built SOAP envelopes through ResponseParser with each ParserFactory and checks the
 * typed responses that come back. The helpers build the layers: envelope puts status and error
 * code around a payload, ok fixes them at Success and 200, rows wraps a Results table in a
 * FunctionDataXml reply, and parse hands the text to ResponseParser with the factory's own
 * response type. Beyond field mapping, the tests pin down which entries each parser drops, dedupes
 * or reorders, and how failed bookings become string resources. Dates from date are relative to
 * the current clock, so future and past stay so on any run day.
 */
package com.weldaza.fma.client.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.Visit;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SOAP parsers on responses shaped as the stand-in backend sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapResponseParsersTest {

    /**
     * Builds a SOAP envelope whose body holds an element named action plus Response, wrapping
     * action plus Result; Status and ErrorCode come first, then an empty Message, then the payload
     * verbatim. For action GetClients the result element is GetClientsResult, the name handed to
     * GenericResponseParser below.
     */
    private static String envelope(String action, String status, String errorCode, String payload) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response xmlns=\"http://clients.galrelor.com/api/0_5\"><" + action + "Result>"
                + "<Status>" + status + "</Status><ErrorCode>" + errorCode + "</ErrorCode><Message/>"
                + payload
                + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * A successful reply has Status Success and ErrorCode 200, which the tests read back through
     * isSuccess and getErrorCode.
     */
    private static String ok(String action, String payload) {
        return envelope(action, "Success", "200", payload);
    }

    /**
     * Function-data replies share one shape, Row elements inside Results under
     * FunctionDataXmlResult, so the tab, location-setting and billing-alert parsers all read this
     * wrapper.
     */
    private static String rows(String rows) {
        return ok("FunctionDataXml", "<Results>" + rows + "</Results>");
    }

    /**
     * The factories are raw types, so the result is cast unchecked to whatever the caller assigns
     * it to; a wrong target type fails only at that assignment, with a ClassCastException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T parse(ParserFactory factory, String xml) throws Exception {
        return (T) ResponseParser.parse(new StringReader(xml), factory.getResponseType(), factory);
    }

    /**
     * Formats a local time that many days from now with no zone or fraction, the shape the parsers
     * read; date(30) lands a month ahead and date(-1) yesterday, so expiry and future checks keep
     * their meaning on any run day.
     */
    private static String date(int daysFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromNow);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(calendar.getTime());
    }

    @Test
    public void readsStatusAndClientFromTheEnvelope() throws Exception {
        // Only the first Client is mapped, and the second, with ID 2, is ignored; the Unknown
        // element with its nested child is skipped without disturbing the fields that follow it.
        GetClientsResponse clients = parse(ClientsParser.getInstance(), ok("GetClients",
                "<Clients><Client><ID>100015</ID><FirstName>Ann</FirstName><Unknown><A>1</A></Unknown>"
                        + "<Messages><string>hello</string></Messages><BirthDate>1990-03-15T00:00:00</BirthDate>"
                        + "<ClientCreditCard><LastFour>1111</LastFour><CardHolder>Ann</CardHolder></ClientCreditCard>"
                        + "<HomeLocation><ID>1</ID><Name>Main</Name></HomeLocation><LiabilityRelease>true</LiabilityRelease>"
                        + "</Client><Client><ID>2</ID></Client></Clients>"));
        assertTrue(clients.isSuccess());
        assertEquals("200", clients.getErrorCode());
        Client client = clients.getClient();
        assertEquals("100015", client.getId());
        assertEquals("hello", client.getMessages().get(0));
        // BirthDate carries midnight, so it equals the plain date parsed in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-03-15"), client.getBirthDate());
        assertEquals("1111", client.getClientCreditCard().getLastFour());
        // The nested HomeLocation ID comes back as an Integer, while the client ID stays the
        // string 100015.
        assertEquals(Integer.valueOf(1), client.getHomeLocation().getId());
        assertTrue(client.getLiabilityRelease());

        // GenericResponseParser is given the Result element name; a status other than Success
        // makes isSuccess false, and the error code is still read.
        BaseMindBodyResponse failed = parse(new GenericResponseParser("GetClientsResult"),
                envelope("GetClients", "InvalidParameters", "9999", ""));
        assertFalse(failed.isSuccess());
        assertEquals("9999", failed.getErrorCode());
        // A SOAP Fault has no Result element, and the parser returns null rather than an empty
        // response.
        assertNull(parse(ClientsParser.getInstance(), "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultstring>x</faultstring></soap:Fault></soap:Body></soap:Envelope>"));
    }

    @Test
    public void locationsWithoutIdOrWithId98AreDropped() throws Exception {
        // Of four locations only two survive: the one with no ID and the one with ID 98 are
        // dropped, and the rest keep input order, 1 then 5.
        GetLocationsResponse response = parse(LocationsParser.getInstance(), ok("GetLocations",
                "<Locations><Location><ID>1</ID><Latitude>51.5</Latitude></Location><Location><Name>x</Name></Location>"
                        + "<Location><ID>98</ID></Location><Location><ID>5</ID></Location></Locations>"));
        List<Location> locations = response.getLocations();
        assertEquals(2, locations.size());
        assertEquals(Integer.valueOf(1), locations.get(0).getId());
        // Latitude is read as a number; a delta of 0 demands exactly 51.5.
        assertEquals(51.5, locations.get(0).getLatitude(), 0);
        assertEquals(Integer.valueOf(5), locations.get(1).getId());
    }

    @Test
    public void functionDataRowsGiveSortedValidTabsSettingsAndAlerts() throws Exception {
        // Both flags are false in every row, so the reservation flag and the other fields are what
        // set the rows apart.
        String flags = "<IsEnrollment>false</IsEnrollment><IsAppointment>false</IsAppointment>";
        // Three tabs are sent: tab 2 (sort 2, reservation, groups 1,2), tab 1 (sort 1, not a
        // reservation, with TabData) and tab 3 (sort 0, reservation with empty TypeGroupIDs). Tab
        // 3 is dropped despite its lowest sort order, and the rest come back by SortOrder, giving
        // 1 then 2 rather than the document order 2 then 1.
        GetClientModeTabResponse tabs = parse(ClientModeTabResponseParser.getInstance(), rows(
                "<Row><TabID>2</TabID><SortOrder>2</SortOrder><IsReservation>true</IsReservation>" + flags
                        + "<TypeGroupIDs>1,2</TypeGroupIDs></Row>"
                        + "<Row><TabID>1</TabID><SortOrder>1</SortOrder><IsReservation>false</IsReservation>" + flags
                        + "<TabData>http://127.0.0.1/page</TabData></Row>"
                        + "<Row><TabID>3</TabID><SortOrder>0</SortOrder><IsReservation>true</IsReservation>" + flags
                        + "<TypeGroupIDs/></Row>"));
        List<Integer> tabIds = new ArrayList<>();
        for (MBOTab tab : tabs.getMboTabs()) {
            tabIds.add(tab.getTabID());
        }
        assertEquals(java.util.Arrays.asList(1, 2), tabIds);

        // Two setting rows are sent, and the values asserted are those of the first row, so the
        // de-DE row does not override en-GB.
        GetLocationMBOSettingsResponse settings = parse(LocationSettingsResponseParser.getInstance(), rows(
                "<Row><StudioLocale>en-GB</StudioLocale><UseRegionCurrency>1</UseRegionCurrency></Row>"
                        + "<Row><StudioLocale>de-DE</StudioLocale></Row>"));
        assertEquals("en-GB", settings.getLocationSettings().getStudioLocale());
        assertEquals(Integer.valueOf(1), settings.getLocationSettings().getUseRegionCurrency());

        // The Name text decides the alert type: Missing Billing Info maps to MISSING_BILLING_INFO
        // and Other to OTHER, with list order kept.
        GetStudioBillingInfoRequiredResponse alerts = parse(GetStudioBillingInfoRequiredParser.getInstance(), rows(
                "<Row><ID>4</ID><Name>Missing Billing Info</Name></Row><Row><ID>5</ID><Name>Other</Name></Row>"));
        assertEquals(ClientAlert.ClientAlertType.MISSING_BILLING_INFO, alerts.getClientAlerts().get(0).getType());
        assertEquals(ClientAlert.ClientAlertType.OTHER, alerts.getClientAlerts().get(1).getType());
    }

    @Test
    public void programsWithoutScheduleTypeOrOfResourceOrMediaTypeAreDropped() throws Exception {
        // Five programs go in; 2 has no ScheduleType, 3 is Resource and 4 is Media, so only DropIn
        // 1 and Enrollment 5 remain, in input order.
        GetProgramsResponse response = parse(GetProgramsParser.getInstance(), ok("GetPrograms",
                "<Programs><Program><ID>1</ID><ScheduleType>DropIn</ScheduleType></Program>"
                        + "<Program><ID>2</ID></Program><Program><ID>3</ID><ScheduleType>Resource</ScheduleType></Program>"
                        + "<Program><ID>4</ID><ScheduleType>Media</ScheduleType></Program>"
                        + "<Program><ID>5</ID><ScheduleType>Enrollment</ScheduleType></Program></Programs>"));
        List<Program> programs = response.getPrograms();
        assertEquals(2, programs.size());
        assertEquals(Integer.valueOf(1), programs.get(0).getId());
        assertEquals(Integer.valueOf(5), programs.get(1).getId());
    }

    @Test
    public void unusedClientServicesAreRemoved() throws Exception {
        // All four services share Count 10 and a payment date ten days back; they differ only in
        // Current, Remaining and ExpirationDate.
        GetClientServicesResponse response = parse(ClientServicesParser.getInstance(), ok("GetClientServices",
                "<ClientServices>"
                        + service("Current", true, 5, date(30))
                        + service("Unused", false, 3, date(30))
                        + service("UsedUp", false, 0, date(30))
                        + service("Expired", false, 2, date(-1))
                        + "</ClientServices>"));
        List<String> names = new ArrayList<>();
        for (ClientService service : response.getClientServices()) {
            names.add(service.getName());
        }
        // Only Unused is removed: it is not current, yet it still has 3 sessions and expires in 30
        // days. Current is kept, and so are UsedUp with 0 left and Expired, dated yesterday, even
        // though neither is current.
        assertEquals(java.util.Arrays.asList("Current", "UsedUp", "Expired"), names);
    }

    /**
     * Builds one ClientService element; the boolean is written as the text true or false through
     * string concatenation.
     */
    private static String service(String name, boolean current, int remaining, String expiration) {
        return "<ClientService><Name>" + name + "</Name><Current>" + current + "</Current><Count>10</Count>"
                + "<Remaining>" + remaining + "</Remaining><PaymentDate>" + date(-10) + "</PaymentDate>"
                + "<ExpirationDate>" + expiration + "</ExpirationDate></ClientService>";
    }

    @Test
    public void duplicateVisitsAreRemoved() throws Exception {
        // One visit with ID 11, tomorrow's start, nested Staff and Location, and SignedIn false.
        String visit = "<Visit><ID>11</ID><ClassID>3</ClassID><Name>Boxing</Name><StartDateTime>" + date(1)
                + "</StartDateTime><Staff><ID>9</ID><Name>Coach</Name></Staff><Location><ID>1</ID></Location>"
                + "<SignedIn>false</SignedIn></Visit>";
        // The visit appears twice with ID 11 and once more with ID 12; the exact repeat collapses,
        // while the copy differing only in ID is kept, leaving two.
        GetVisitsResponse response = parse(GetClientVisitsParser.getInstance(), ok("GetClientVisits",
                "<Visits>" + visit + visit + visit.replace("<ID>11</ID>", "<ID>12</ID>") + "</Visits>"));
        List<Visit> visits = response.getVisits();
        assertEquals(2, visits.size());
        // The staff name comes from the nested Staff element and ClassID from a top-level one,
        // both on the first kept visit.
        assertEquals("Coach", visits.get(0).getStaff().getName());
        assertEquals(Integer.valueOf(3), visits.get(0).getClassID());
    }

    @Test
    public void classesAndEnrollmentsKeepBookableOnesAndReportFailures() throws Exception {
        // Start and end both fall tomorrow, placing class 1 and the failed booking's class in the
        // future.
        String start = "<StartDateTime>" + date(1) + "</StartDateTime><EndDateTime>" + date(1) + "</EndDateTime>";
        // withFilters(true, false) is applied to three classes: active class 1 with times and a
        // description is kept, while inactive class 2 and cancelled class 3 with HideCancel set
        // are dropped.
        GetClassesResponse classes = parse(ClassesParser.withFilters(true, false), ok("GetClasses",
                "<Classes><Class><ID>1</ID><Active>true</Active>" + start
                        + "<ClassDescription><ID>4</ID><Name>Boxing</Name></ClassDescription></Class>"
                        + "<Class><ID>2</ID><Active>false</Active></Class>"
                        + "<Class><ID>3</ID><Active>true</Active><IsCanceled>true</IsCanceled><HideCancel>true</HideCancel></Class>"
                        + "</Classes>"));
        assertEquals(1, classes.getClasses().size());
        assertEquals("Boxing", classes.getClasses().get(0).getClassDescription().getName());

        // Only schedules with IsAvailable true are kept: 7 stays and 8 goes.
        GetEnrollmentsResponse enrollments = parse(EnrollmentsParser.getInstance(), ok("GetEnrollments",
                "<Enrollments><ClassSchedule><ID>7</ID><IsAvailable>true</IsAvailable></ClassSchedule>"
                        + "<ClassSchedule><ID>8</ID><IsAvailable>false</IsAvailable></ClassSchedule></Enrollments>"));
        assertEquals(1, enrollments.getEnrollments().size());
        assertEquals(Integer.valueOf(7), enrollments.getEnrollments().get(0).getId());

        // A FailedAction reply with code 602: the class whose client has Action Failed is
        // collected, and that client's message text selects the outside-schedule-window string
        // resource.
        AddClientsToClassesResponse booking = parse(AddClientsToClassesParser.getInstance(), envelope("AddClientsToClasses",
                "FailedAction", "602", "<Classes><Class><ID>1</ID>" + start + "<Clients><Client><ID>5</ID><Action>Failed</Action>"
                        + "<Messages><string>Client is outside scheduling window.</string></Messages></Client></Clients>"
                        + "</Class></Classes>"));
        List<ClassData> failed = booking.getClassesWithFailedAction();
        assertEquals(1, failed.size());
        assertEquals(R.string.class_error_outside_schedule_window, booking.getHumanizedMessageResource());
    }

    @Test
    public void emptyListsAndFailuresWithoutClientMessagesParse() throws Exception {
        // An empty Clients element still parses as a success, and getClient returns null rather
        // than throwing.
        GetClientsResponse nobody = parse(ClientsParser.getInstance(), ok("GetClients", "<Clients/>"));
        assertTrue(nobody.isSuccess());
        assertNull(nobody.getClient());

        // FailedAction with an empty Appointments list leaves the appointment null.
        AddOrUpdateAppointmentsResponse noAppointment = parse(AddOrUpdateAppointmentsResponseParser.getInstance(),
                envelope("AddOrUpdateAppointments", "FailedAction", "602", "<Appointments/>"));
        assertNull(noAppointment.getAppointment());

        // Without a client message the class's own message is used.
        String start = "<StartDateTime>" + date(1) + "</StartDateTime>";
        // The client's Messages is empty and the text sits on the Class instead, yet it maps to
        // the same resource as a client-level message.
        AddClientsToClassesResponse booking = parse(AddClientsToClassesParser.getInstance(), envelope("AddClientsToClasses",
                "FailedAction", "602", "<Classes><Class><ID>1</ID>" + start + "<Clients><Client><ID>5</ID>"
                        + "<Action>Failed</Action><Messages/></Client></Clients>"
                        + "<Messages><string>Client is outside scheduling window.</string></Messages></Class></Classes>"));
        assertEquals(R.string.class_error_outside_schedule_window, booking.getHumanizedMessageResource());

        // ... and an enrollment falls back to the response's message.
        AddClientsToEnrollmentsResponse enrollment = parse(AddClientsToEnrollmentsResponseParser.getInstance(),
                envelope("AddClientsToEnrollments", "FailedAction", "602", "<Enrollments><ClassSchedule><ID>7</ID>"
                        + "<Clients><Client><ID>5</ID><Action>Failed</Action><Messages/></Client></Clients>"
                        + "</ClassSchedule></Enrollments>"));
        assertEquals(1, enrollment.getClassesWithFailedAction().size());
        AddClientsToEnrollmentsResponse plain = parse(AddClientsToEnrollmentsResponseParser.getInstance(),
                envelope("AddClientsToEnrollments", "FailedAction", "602", ""));
        // The resource must equal the one from a bare FailedAction reply with no payload, which is
        // what the response-level status alone yields.
        assertEquals(plain.getHumanizedMessageResource(), enrollment.getHumanizedMessageResource());
    }

    @Test
    public void appointmentBookingReadsAppointmentTimesAndResources() throws Exception {
        // A Booked appointment with ID 31, which is read as a Long, and nested SessionType and
        // Staff elements.
        AddOrUpdateAppointmentsResponse appointment = parse(AddOrUpdateAppointmentsResponseParser.getInstance(),
                ok("AddOrUpdateAppointments", "<Appointments><Appointment><Action>Booked</Action><ID>31</ID>"
                        + "<StartDateTime>" + date(2) + "</StartDateTime><SessionType><ID>6</ID><Name>PT</Name></SessionType>"
                        + "<Staff><ID>9</ID><Name>Coach</Name></Staff><Messages/></Appointment></Appointments>"));
        assertTrue(appointment.isSuccess());
        assertEquals(Long.valueOf(31), appointment.getAppointment().getAppointmentID());
        assertEquals("PT", appointment.getAppointment().getSessionType().getName());

        // Each dateTime element becomes a Time, in order, and getDateTime gives the parsed local
        // timestamp, so the second entry equals 09:30.
        GetActiveSessionTimesResponse times = parse(ActiveSessionTimesParser.getInstance(), ok("GetActiveSessionTimes",
                "<Times><dateTime>2000-01-01T09:00:00</dateTime><dateTime>2000-01-01T09:30:00</dateTime></Times>"));
        assertEquals(2, times.getTimes().size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2000-01-01 09:30"), times.getTimes().get(1).getDateTime());

        // Resource IDs are read as Integer, like location and program IDs.
        GetResourcesResponse resources = parse(GetResourcesParser.getInstance(), ok("GetResources",
                "<Resources><Resource><ID>2</ID><Name>Room</Name></Resource></Resources>"));
        assertEquals(Integer.valueOf(2), resources.getResources().get(0).getId());
    }
}
