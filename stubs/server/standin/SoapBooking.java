/*
 * Stand-in backend (test only): appointments and workshops of the SOAP API, seeded from seed.json
 * "bookings". Staff availability windows (per weekday, local time) are sliced into bookable items:
 * each window minus the appointments booked in it, the free stretches long enough for the session
 * type. Active session times step through a free stretch by the session length. AddOrUpdate-
 * Appointments books (the member's client at the site; a type needing payment the member holds no
 * current pass of its program for is refused) or cancels (inside the late-cancel window only as a late cancel); a booking
 * is added to the member's visits (seed "visits") and a cancel takes it out again. Workshops are
 * listed by date range and AddClientsToEnrollments enrolls the member (one visit per day). A paid
 * booking or enrollment uses one session of the pass (SoapClasses.usePass); a cancel in time gives it back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SoapBooking {

    private static final long MINUTE = 60000L;

    private SoapBooking() {
    }

    /** The answer of an appointment or workshop action, or null for another action. */
    static StandInBackend.Api.Reply answer(StandInBackend backend, HttpExchange ex, JsonObject site,
                                           String action, Document request) throws ParseException {
        JsonObject bookings = backend.data.getAsJsonObject("bookings");
        StringBuilder payload = new StringBuilder();
        switch (action) {
            case "GetBookableItems":
                SoapApi.list(payload, "ScheduleItems", "ScheduleItem", bookableItems(bookings, site,
                        ints(request, "SessionTypeIDs"), parse(SoapApi.text(request, "StartDate")),
                        parse(SoapApi.text(request, "EndDate"))));
                break;
            case "GetActiveSessionTimes":
                SoapApi.list(payload, "Times", "dateTime", activeTimes(bookings, site,
                        ints(request, "SessionTypeIDs").get(0), parse(SoapApi.text(request, "StartTime")),
                        parse(SoapApi.text(request, "EndTime"))));
                break;
            case "GetResources":
                SoapApi.list(payload, "Resources", "Resource", bookings.getAsJsonArray("resources"));
                break;
            case "AddOrUpdateAppointments":
                return addOrUpdate(backend, ex, bookings, site, request);
            case "GetEnrollments":
                SoapApi.list(payload, "Enrollments", "ClassSchedule", workshops(bookings, site,
                        parse(SoapApi.text(request, "StartDate")), parse(SoapApi.text(request, "EndDate"))));
                break;
            case "AddClientsToEnrollments":
                return enroll(backend, ex, bookings, site, ints(request, "ClassScheduleIDs").get(0));
            default:
                return null;
        }
        return SoapApi.result(action, "Success", 200, "", payload);
    }

    /** FunctionDataXml GetSessionTypes: the appointment types of the programs given (all when none). */
    static JsonArray sessionTypes(StandInBackend backend, Document request) {
        String programs = SoapApi.text(request, "ParamValue");
        JsonArray found = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonObject("bookings").getAsJsonArray("session_types")) {
            JsonObject type = e.getAsJsonObject();
            if (programs == null || programs.isEmpty()
                    || ("," + programs + ",").contains("," + type.get("ProgramID").getAsString() + ",")) {
                found.add(type);
            }
        }
        return found;
    }

    // ---- appointments ----

    /**
     * The free stretches of each availability window on each day of start..end (from now on):
     * the window minus the booked appointments of its staff member, kept when the session fits.
     */
    static JsonArray bookableItems(JsonObject bookings, JsonObject site, List<Integer> typeIds,
                                   Date start, Date end) {
        JsonArray items = new JsonArray();
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        clearTime(day);
        for (; day.getTime().before(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (JsonElement w : bookings.getAsJsonArray("availability")) {
                JsonObject window = w.getAsJsonObject();
                if (!window.getAsJsonArray("Days").contains(new com.google.gson.JsonPrimitive(day.get(Calendar.DAY_OF_WEEK) - 1))) {
                    continue;
                }
                for (Integer typeId : typeIds) {
                    JsonObject type = StandInBackend.find(bookings.getAsJsonArray("session_types"), "ID", String.valueOf(typeId));
                    if (type == null || !window.getAsJsonArray("SessionTypeIDs").contains(type.get("ID"))) {
                        continue;
                    }
                    long length = type.get("DefaultTimeLength").getAsLong() * MINUTE;
                    for (long[] free : freeStretches(bookings, window, day)) {
                        long from = Math.max(free[0], Math.max(start.getTime(), nextSlot(free[0], length)));
                        if (free[1] - from >= length) {
                            items.add(item(site, window, type, from, free[1], free[1] - length));
                        }
                    }
                }
            }
        }
        return items;
    }

    /** The start times of a session type from start to the bookable end that are still free. */
    static JsonArray activeTimes(JsonObject bookings, JsonObject site, int typeId, Date start, Date end) {
        JsonObject type = StandInBackend.find(bookings.getAsJsonArray("session_types"), "ID", String.valueOf(typeId));
        long length = type.get("DefaultTimeLength").getAsLong() * MINUTE;
        JsonArray times = new JsonArray();
        for (JsonElement e : bookableItems(bookings, site, List.of(typeId), start, end)) {
            JsonObject item = e.getAsJsonObject();
            long from = parseQuietly(item.get("StartDateTime").getAsString());
            long last = parseQuietly(item.get("BookableEndDateTime").getAsString());
            for (long t = from; t <= last && t <= end.getTime(); t += length) {
                if (t >= start.getTime()) {
                    times.add(format(t));
                }
            }
        }
        return times;
    }

    /** A window's time on that day minus its staff member's appointments, in order. */
    private static List<long[]> freeStretches(JsonObject bookings, JsonObject window, Calendar day) {
        List<long[]> free = new ArrayList<>();
        free.add(new long[] {at(day, window.get("Start").getAsString()), at(day, window.get("End").getAsString())});
        for (JsonElement a : bookings.getAsJsonArray("appointments")) {
            JsonObject booked = a.getAsJsonObject();
            if (booked.get("StaffID").getAsInt() != window.get("StaffID").getAsInt()) {
                continue;
            }
            long bookedStart = parseQuietly(booked.get("StartDateTime").getAsString());
            long bookedEnd = parseQuietly(booked.get("EndDateTime").getAsString());
            List<long[]> rest = new ArrayList<>();
            for (long[] stretch : free) {
                if (bookedEnd <= stretch[0] || bookedStart >= stretch[1]) {
                    rest.add(stretch);
                    continue;
                }
                if (bookedStart > stretch[0]) {
                    rest.add(new long[] {stretch[0], bookedStart});
                }
                if (bookedEnd < stretch[1]) {
                    rest.add(new long[] {bookedEnd, stretch[1]});
                }
            }
            free = rest;
        }
        return free;
    }

    /** The first slot start of a stretch that is not in the past (slots run every length from its start). */
    private static long nextSlot(long stretchStart, long length) {
        long now = System.currentTimeMillis();
        return now <= stretchStart ? stretchStart : stretchStart + ((now - stretchStart + length - 1) / length) * length;
    }

    private static JsonObject item(JsonObject site, JsonObject window, JsonObject type, long start, long end, long bookableEnd) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", window.get("ID").getAsInt());
        item.add("Staff", staff(site, window.get("StaffID").getAsString()));
        item.add("SessionType", type);
        item.addProperty("StartDateTime", format(start));
        item.addProperty("EndDateTime", format(end));
        item.addProperty("BookableEndDateTime", format(bookableEnd));
        item.add("Location", location(site, window.get("LocationID").getAsString()));
        return item;
    }

    private static StandInBackend.Api.Reply addOrUpdate(StandInBackend backend, HttpExchange ex, JsonObject bookings,
                                                        JsonObject site, Document request) throws ParseException {
        String clientId = clientId(backend, ex, site);
        if (clientId == null) {
            return SoapApi.fault("Not signed in");
        }
        Element appointment = (Element) request.getElementsByTagNameNS("*", "Appointment").item(0);
        if ("Update".equals(SoapApi.text(request, "UpdateAction"))) {
            return cancel(backend, bookings, clientId, child(appointment, "ID"), child(appointment, "Execute"));
        }
        JsonObject type = StandInBackend.find(bookings.getAsJsonArray("session_types"), "ID",
                child(childElement(appointment, "SessionType"), "ID"));
        String staffId = child(childElement(appointment, "Staff"), "ID");
        long start = parse(child(appointment, "StartDateTime")).getTime();
        JsonObject answer = new JsonObject();
        answer.add("SessionType", type);
        answer.addProperty("StartDateTime", format(start));
        if (type == null || !fits(bookings, site, type, staffId, start)) {
            return failed(answer, "AppointmentScheduleID - The AppointmentScheduleID is required.");
        }
        long end = start + type.get("DefaultTimeLength").getAsLong() * MINUTE;
        if (type.get("PaymentRequired").getAsBoolean()
                && !SoapClasses.hasPass(backend, clientId, type.get("ProgramID").getAsInt())) {
            return failed(answer, type.get("Name").getAsString() + " Needs payment before booking.");
        }
        String locationId = child(childElement(appointment, "Location"), "ID");
        JsonObject booked = new JsonObject();
        booked.addProperty("ID", backend.nextId());
        booked.addProperty("client_id", clientId);
        booked.addProperty("StaffID", Integer.valueOf(staffId));
        booked.add("SessionTypeID", type.get("ID"));
        booked.addProperty("LocationID", Integer.valueOf(locationId));
        booked.addProperty("StartDateTime", format(start));
        booked.addProperty("EndDateTime", format(end));
        booked.addProperty("Notes", child(appointment, "Notes"));
        bookings.getAsJsonArray("appointments").add(booked);
        JsonObject visit = visit(backend, site, clientId, booked.get("ID").getAsInt(), null,
                type.get("Name").getAsString(), locationId, start, end, staffId);
        if (type.get("PaymentRequired").getAsBoolean()) {
            SoapClasses.usePass(backend, visit, type.get("ProgramID").getAsInt());
        }
        visits(backend).add(visit);
        answer.add("ID", booked.get("ID"));
        answer.addProperty("Status", "Booked");
        answer.addProperty("EndDateTime", format(end));
        answer.add("Notes", booked.get("Notes"));
        answer.add("Staff", staff(site, staffId));
        answer.add("Location", location(site, locationId));
        answer.add("Messages", new JsonArray());
        return appointments("Success", 200, answer);
    }

    /** Whether start..start+length lies in a free stretch of that staff member's availability. */
    private static boolean fits(JsonObject bookings, JsonObject site, JsonObject type, String staffId, long start) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        clearTime(day);
        Date dayEnd = new Date(day.getTimeInMillis() + 24 * 60 * MINUTE);
        for (JsonElement e : bookableItems(bookings, site, List.of(type.get("ID").getAsInt()), day.getTime(), dayEnd)) {
            JsonObject item = e.getAsJsonObject();
            if (item.getAsJsonObject("Staff").get("ID").getAsString().equals(staffId)
                    && start >= parseQuietly(item.get("StartDateTime").getAsString())
                    && start <= parseQuietly(item.get("BookableEndDateTime").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the member's appointment; a plain cancel inside the late-cancel window is refused, a
     * "latecancel" goes through.
     */
    private static StandInBackend.Api.Reply cancel(StandInBackend backend, JsonObject bookings, String clientId,
                                                   String id, String execute) {
        Iterator<JsonElement> it = bookings.getAsJsonArray("appointments").iterator();
        while (it.hasNext()) {
            JsonObject booked = it.next().getAsJsonObject();
            if (!booked.get("ID").getAsString().equals(id) || !booked.get("client_id").getAsString().equals(clientId)) {
                continue;
            }
            JsonObject type = StandInBackend.find(bookings.getAsJsonArray("session_types"), "ID",
                    booked.get("SessionTypeID").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("ID", booked.get("ID"));
            answer.add("SessionType", type);
            answer.add("StartDateTime", booked.get("StartDateTime"));
            answer.add("EndDateTime", booked.get("EndDateTime"));
            if (isLate(bookings, booked) && !"latecancel".equals(execute)) {
                return failed(answer, type.get("Name").getAsString() + " Appointment is outside of cancelation window.");
            }
            it.remove();
            JsonObject visit = StandInBackend.find(visits(backend), "AppointmentID", id);
            visits(backend).remove(visit);
            SoapClasses.givePassBack(backend, visit, "latecancel".equals(execute));
            answer.addProperty("Status", "latecancel".equals(execute) ? "LateCancelled" : "Cancelled");
            answer.add("Messages", new JsonArray());
            return appointments("Success", 200, answer);
        }
        JsonObject answer = new JsonObject();
        return failed(answer, "Appointment has no associated visit.");
    }

    /** Whether the appointment starts within the studio's late-cancel hours from now. */
    static boolean isLate(JsonObject bookings, JsonObject booked) {
        long start = parseQuietly(booked.get("StartDateTime").getAsString());
        return start - System.currentTimeMillis() < bookings.get("late_cancel_hours").getAsLong() * 60 * MINUTE;
    }

    /**
     * The cancel status (VisitCancelStatus ordinal) of the member's appointment or class visit, or
     * -1 when none; inside the studio's late-cancel hours it is a late cancel.
     */
    static int cancelStatus(StandInBackend backend, String visitId) {
        JsonObject visit = StandInBackend.find(visits(backend), "ID", visitId);
        JsonObject bookings = backend.data.getAsJsonObject("bookings");
        if (visit != null && visit.has("ClassID")) {
            return isLate(bookings, visit) ? 2 : 1;
        }
        JsonObject booked = visit != null && visit.has("AppointmentID")
                ? StandInBackend.find(bookings.getAsJsonArray("appointments"), "ID", visit.get("AppointmentID").getAsString())
                : null;
        return booked == null ? -1 : isLate(bookings, booked) ? 2 : 1;
    }

    private static StandInBackend.Api.Reply failed(JsonObject answer, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        answer.addProperty("Action", "Failed");
        answer.add("Messages", messages);
        return appointments("FailedAction", 702, answer);
    }

    private static StandInBackend.Api.Reply appointments(String status, int code, JsonObject appointment) {
        JsonArray list = new JsonArray();
        list.add(appointment);
        StringBuilder payload = new StringBuilder();
        SoapApi.list(payload, "Appointments", "Appointment", list);
        return SoapApi.result("AddOrUpdateAppointments", status, code, "", payload);
    }

    // ---- workshops ----

    /** The workshops running at some time in start..end, each with its classes and availability. */
    static JsonArray workshops(JsonObject bookings, JsonObject site, Date start, Date end) {
        JsonArray found = new JsonArray();
        for (JsonElement e : bookings.getAsJsonArray("workshops")) {
            JsonObject workshop = e.getAsJsonObject();
            long first = firstDay(workshop);
            long last = first + (workshop.get("Days").getAsInt() - 1) * 24 * 60 * MINUTE;
            if (last >= start.getTime() && first < end.getTime()) {
                found.add(schedule(site, workshop, first, last));
            }
        }
        return found;
    }

    private static JsonObject schedule(JsonObject site, JsonObject workshop, long first, long last) {
        JsonObject schedule = new JsonObject();
        schedule.add("ID", workshop.get("ID"));
        JsonObject description = new JsonObject();
        description.add("ID", workshop.get("ID"));
        description.add("Name", workshop.get("Name"));
        description.add("Description", workshop.get("Description"));
        JsonObject program = new JsonObject();
        program.add("ID", workshop.get("ProgramID"));
        program.addProperty("ScheduleType", "Enrollment");
        description.add("Program", program);
        schedule.add("ClassDescription", description);
        Calendar day = Calendar.getInstance();
        for (String name : new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) {
            schedule.addProperty("Day" + name, false);
        }
        for (long d = first; d <= last; d += 24 * 60 * MINUTE) {
            day.setTimeInMillis(d);
            schedule.addProperty("Day" + new SimpleDateFormat("EEEE", Locale.US).format(day.getTime()), true);
        }
        long minutes = workshop.get("Minutes").getAsLong();
        schedule.addProperty("StartTime", format(first));
        schedule.addProperty("EndTime", format(first + minutes * MINUTE));
        schedule.addProperty("StartDate", format(first));
        schedule.addProperty("EndDate", format(last));
        schedule.add("Staff", staff(site, workshop.get("StaffID").getAsString()));
        schedule.add("Location", location(site, workshop.get("LocationID").getAsString()));
        int enrolled = workshop.getAsJsonArray("enrolled").size();
        schedule.addProperty("IsAvailable", enrolled < workshop.get("Capacity").getAsInt() && first > System.currentTimeMillis());
        return schedule;
    }

    /** AddClientsToEnrollments: enrolls the member, or tells the member to pay first. */
    private static StandInBackend.Api.Reply enroll(StandInBackend backend, HttpExchange ex, JsonObject bookings,
                                                   JsonObject site, int workshopId) {
        String clientId = clientId(backend, ex, site);
        JsonObject workshop = StandInBackend.find(bookings.getAsJsonArray("workshops"), "ID", String.valueOf(workshopId));
        if (clientId == null || workshop == null) {
            return SoapApi.fault("No workshop " + workshopId + " for this client");
        }
        long first = firstDay(workshop);
        long last = first + (workshop.get("Days").getAsInt() - 1) * 24 * 60 * MINUTE;
        JsonObject schedule = schedule(site, workshop, first, last);
        String status = "Success";
        int code = 200;
        JsonObject client = new JsonObject();
        client.addProperty("ID", clientId);
        if (workshop.get("PaymentRequired").getAsBoolean()
                && !SoapClasses.hasPass(backend, clientId, workshop.get("ProgramID").getAsInt())) {
            JsonArray messages = new JsonArray();
            messages.add("ClientID " + clientId + " has no available payments for ClassID " + workshopId);
            client.addProperty("Action", "Failed");
            client.add("Messages", messages);
            status = "FailedAction";
            code = 702;
        } else if (!workshop.getAsJsonArray("enrolled").contains(new com.google.gson.JsonPrimitive(clientId))) {
            workshop.getAsJsonArray("enrolled").add(clientId);
            long minutes = workshop.get("Minutes").getAsLong();
            for (long d = first; d <= last; d += 24 * 60 * MINUTE) {
                JsonObject visit = visit(backend, site, clientId, null, workshopId,
                        workshop.get("Name").getAsString(), workshop.get("LocationID").getAsString(),
                        d, d + minutes * MINUTE, workshop.get("StaffID").getAsString());
                if (d == first && workshop.get("PaymentRequired").getAsBoolean()) {
                    // One session for the workshop, kept on its first day.
                    SoapClasses.usePass(backend, visit, workshop.get("ProgramID").getAsInt());
                }
                visits(backend).add(visit);
            }
            client.addProperty("Action", "Added");
        }
        JsonArray clients = new JsonArray();
        clients.add(client);
        StringBuilder payload = new StringBuilder("<Enrollments><ClassSchedule>");
        for (java.util.Map.Entry<String, JsonElement> e : schedule.entrySet()) {
            SoapApi.element(payload, e.getKey(), e.getValue());
        }
        SoapApi.list(payload, "Clients", "Client", clients);
        payload.append("</ClassSchedule></Enrollments>");
        return SoapApi.result("AddClientsToEnrollments", status, code, "", payload);
    }

    /** The first day (with its start time) of a workshop, its days after today as seeded. */
    private static long firstDay(JsonObject workshop) {
        Calendar day = Calendar.getInstance();
        clearTime(day);
        day.add(Calendar.DAY_OF_MONTH, workshop.get("start_in_days").getAsInt());
        return at(day, workshop.get("Start").getAsString());
    }

    // ---- shared ----

    /** The member's visits (seed "visits", shared with the schedule calls). */
    private static JsonArray visits(StandInBackend backend) {
        if (!backend.data.has("visits")) {
            backend.data.add("visits", new JsonArray());
        }
        return backend.data.getAsJsonArray("visits");
    }

    private static JsonObject visit(StandInBackend backend, JsonObject site, String clientId, Integer appointmentId,
                                    Integer classId, String name, String locationId, long start, long end, String staffId) {
        JsonObject visit = new JsonObject();
        visit.addProperty("ID", backend.nextId());
        visit.add("site_id", site.get("id"));
        visit.addProperty("client_id", clientId);
        if (appointmentId != null) {
            visit.addProperty("AppointmentID", appointmentId);
        } else {
            visit.addProperty("ClassID", classId);
        }
        visit.addProperty("Name", name);
        visit.addProperty("location_id", Integer.valueOf(locationId));
        visit.addProperty("StartDateTime", format(start));
        visit.addProperty("EndDateTime", format(end));
        visit.add("Staff", staff(site, staffId));
        visit.addProperty("SignedIn", false);
        return visit;
    }

    private static String clientId(StandInBackend backend, HttpExchange ex, JsonObject site) {
        StandInBackend.Grant grant = backend.bearer(ex);
        JsonObject member = grant != null && grant.userId != null ? backend.memberById(grant.userId) : null;
        JsonObject link = member != null ? backend.siteLink(member, site, false) : null;
        return link != null ? link.get("client_id").getAsString() : null;
    }

    private static JsonObject staff(JsonObject site, String staffId) {
        JsonObject staff = StandInBackend.find(site.getAsJsonArray("staff"), "ID", staffId);
        JsonObject out = new JsonObject();
        out.add("ID", staff.get("ID"));
        out.addProperty("Name", staff.get("FirstName").getAsString() + " " + staff.get("LastName").getAsString());
        return out;
    }

    private static JsonObject location(JsonObject site, String locationId) {
        JsonObject location = StandInBackend.find(site.getAsJsonArray("locations"), "ID", locationId);
        JsonObject out = new JsonObject();
        out.add("ID", location.get("ID"));
        out.add("SiteID", site.get("id"));
        out.add("Name", location.get("Name"));
        out.add("Address", location.get("Address"));
        return out;
    }

    /** The "int" values of a list element of the request. */
    private static List<Integer> ints(Document request, String name) {
        List<Integer> ints = new ArrayList<>();
        NodeList lists = request.getElementsByTagNameNS("*", name);
        if (lists.getLength() > 0) {
            NodeList values = ((Element) lists.item(0)).getElementsByTagNameNS("*", "int");
            for (int i = 0; i < values.getLength(); i++) {
                ints.add(Integer.valueOf(values.item(i).getTextContent().trim()));
            }
        }
        return ints;
    }

    /** The text of a direct child element (null when absent). */
    private static String child(Node parent, String name) {
        Element element = childElement(parent, name);
        return element != null ? element.getTextContent().trim() : null;
    }

    private static Element childElement(Node parent, String name) {
        for (Node n = parent != null ? parent.getFirstChild() : null; n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void clearTime(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    /** The "HH:mm" time on that day. */
    private static long at(Calendar day, String time) {
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        return at.getTimeInMillis();
    }

    private static Date parse(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text);
    }

    private static long parseQuietly(String text) {
        try {
            return parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }
}
