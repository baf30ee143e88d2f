/*
 * Stand-in backend (test only): the class schedules of a site (seed sites[].classes, each a weekly
 * ClassSchedule on one weekday, Day 0 = Monday) and bookings into their classes (seed
 * "class_booking": the places taken at start, the waitlist). A class of a program the member holds
 * no current pass with sessions left for (seed account.client_services) needs payment.
 * A class is one schedule on one day; its ID is the schedule ID * 1000 + the day number mod 1000.
 * Booking adds a visit to seed "visits" (shared with SoapVisits), takes one place and uses one
 * session of the pass that pays for it; a cancel in time gives the session back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SoapClasses {

    static final long DAY = 24 * 60 * 60000L;
    static final int DAYS_AHEAD = 28;

    private SoapClasses() {
    }

    /** GetClassSchedules and AddClientsToClasses; null for other actions. */
    static StandInBackend.Api.Reply answer(StandInBackend backend, JsonObject site, String action, Document request) {
        if (action.equals("GetClassSchedules")) {
            StringBuilder payload = new StringBuilder("<ClassSchedules>");
            for (String id : values(request, "ClassScheduleIDs")) {
                JsonObject schedule = StandInBackend.find(site.getAsJsonArray("classes"), "ID", id);
                if (schedule != null) {
                    payload.append("<ClassSchedule>");
                    for (java.util.Map.Entry<String, JsonElement> e : schedule(site, schedule).entrySet()) {
                        SoapApi.element(payload, e.getKey(), e.getValue());
                    }
                    SoapApi.list(payload, "Classes", "Class", classes(backend, site, schedule));
                    payload.append("</ClassSchedule>");
                }
            }
            payload.append("</ClassSchedules>");
            return SoapApi.result(action, "Success", 200, "", payload);
        } else if (action.equals("AddClientsToClasses")) {
            return book(backend, site, request);
        }
        return null;
    }

    /** The schedule, from today on. */
    private static JsonObject schedule(JsonObject site, JsonObject schedule) {
        long today = today();
        JsonObject out = new JsonObject();
        out.add("ID", schedule.get("ID"));
        out.add("ClassDescription", description(site, schedule));
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        for (int d = 0; d < days.length; d++) {
            out.addProperty("Day" + days[d], d == schedule.get("Day").getAsInt());
        }
        long start = at(today, schedule);
        out.addProperty("StartTime", format(start));
        out.addProperty("EndTime", format(start + schedule.get("Minutes").getAsLong() * 60000L));
        out.addProperty("StartDate", format(today));
        out.addProperty("EndDate", format(today + DAYS_AHEAD * DAY));
        out.add("Staff", staff(site, schedule));
        out.add("Location", location(site, schedule));
        out.addProperty("IsAvailable", true);
        return out;
    }

    /** The classes of the schedule from today on. */
    private static JsonArray classes(StandInBackend backend, JsonObject site, JsonObject schedule) {
        JsonArray classes = new JsonArray();
        for (long day = today(); day <= today() + DAYS_AHEAD * DAY; day += DAY) {
            if (weekday(day) == schedule.get("Day").getAsInt()) {
                classes.add(classData(backend, site, schedule, day));
            }
        }
        return classes;
    }

    /**
     * AddClientsToClasses: books the client into each class, or puts them on its waitlist; a
     * request naming no class is refused.
     */
    private static StandInBackend.Api.Reply book(StandInBackend backend, JsonObject site, Document request) {
        String clientId = SoapApi.text(request, "string");
        boolean waitlist = "true".equalsIgnoreCase(SoapApi.text(request, "Waitlist"));
        JsonArray classes = new JsonArray();
        JsonArray clients = new JsonArray();
        boolean failed = false;
        for (String id : values(request, "ClassIDs")) {
            JsonObject schedule = StandInBackend.find(site.getAsJsonArray("classes"), "ID",
                    String.valueOf(Integer.parseInt(id) / 1000));
            long day = day(Integer.parseInt(id));
            if (schedule == null || day < 0) {
                return SoapApi.fault("No class " + id);
            }
            JsonArray messages = new JsonArray();
            String action = "Added";
            String refused = add(backend, site, clientId, Integer.parseInt(id), waitlist);
            if (refused != null) {
                messages.add(refused);
                action = "Failed";
            }
            failed |= action.equals("Failed");
            JsonObject classData = classData(backend, site, schedule, day);
            classData.addProperty("Action", action);
            classData.add("Messages", messages);
            JsonObject client = new JsonObject();
            client.addProperty("ID", clientId);
            client.addProperty("Action", action);
            client.add("Messages", messages);
            classes.add(classData);
            clients.add(client);
        }
        StringBuilder payload = new StringBuilder("<Classes>");
        for (int i = 0; i < classes.size(); i++) {
            payload.append("<Class>");
            for (java.util.Map.Entry<String, JsonElement> e : classes.get(i).getAsJsonObject().entrySet()) {
                SoapApi.element(payload, e.getKey(), e.getValue());
            }
            payload.append("<Clients>");
            SoapApi.element(payload, "Client", clients.get(i));
            payload.append("</Clients></Class>");
        }
        payload.append("</Classes>");
        if (classes.size() == 0) {
            // The API refuses a request that names no class.
            return SoapApi.result("AddClientsToClasses", "FailedAction", 702, "No ClassIDs given", payload);
        }
        return SoapApi.result("AddClientsToClasses", failed ? "FailedAction" : "Success", failed ? 702 : 200, "", payload);
    }

    /**
     * Books the client into the class, or (waitlist) puts them on its waitlist when it is full;
     * null when done, else why not. A class of a program the client has no pass for needs payment.
     */
    static String add(StandInBackend backend, JsonObject site, String clientId, int classId, boolean waitlist) {
        JsonObject state = backend.data.getAsJsonObject("class_booking");
        JsonObject schedule = StandInBackend.find(site.getAsJsonArray("classes"), "ID", String.valueOf(classId / 1000));
        long day = day(classId);
        if (!hasPass(backend, clientId, schedule.get("ProgramID").getAsInt())) {
            return "ClientID " + clientId + " has no available payments for ClassID " + classId;
        } else if (booked(backend, String.valueOf(classId)) < schedule.get("Capacity").getAsInt()) {
            long start = at(day, schedule);
            JsonObject visit = new JsonObject();
            visit.addProperty("ID", backend.nextId());
            visit.add("site_id", site.get("id"));
            visit.addProperty("client_id", clientId);
            visit.addProperty("ClassID", classId);
            visit.add("Name", schedule.get("Name"));
            visit.add("location_id", schedule.get("LocationID"));
            visit.addProperty("StartDateTime", format(start));
            visit.addProperty("EndDateTime", format(start + schedule.get("Minutes").getAsLong() * 60000L));
            visit.add("Staff", staff(site, schedule));
            visit.addProperty("SignedIn", false);
            usePass(backend, visit, schedule.get("ProgramID").getAsInt());
            SoapVisits.visits(backend).add(visit);
        } else if (waitlist) {
            JsonObject entry = new JsonObject();
            entry.addProperty("ID", backend.nextId());
            entry.addProperty("client_id", clientId);
            entry.addProperty("ClassID", classId);
            state.getAsJsonArray("waitlist").add(entry);
        } else {
            return "Class is full";
        }
        return null;
    }

    /**
     * Gives each schedule seeded with "start_in_minutes" (instead of a weekday and time) the
     * weekday and time that lie so many minutes after the backend starts.
     */
    static void placeFromNow(JsonObject site) {
        for (JsonElement e : site.getAsJsonArray("classes")) {
            JsonObject schedule = e.getAsJsonObject();
            if (schedule.has("start_in_minutes")) {
                long start = System.currentTimeMillis() + schedule.get("start_in_minutes").getAsLong() * 60000L;
                schedule.addProperty("Day", weekday(start));
                schedule.addProperty("Start", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start)));
            }
        }
    }

    /**
     * The waitlist entries of the client (FunctionDataXml GetWaitlistEntries), as rows of
     * WaitlistEntryParser with the place in the line.
     */
    static JsonArray waitlistEntries(StandInBackend backend, JsonObject site, String clientId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonObject("class_booking").getAsJsonArray("waitlist")) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.get("client_id").getAsString().equals(clientId)) {
                continue;
            }
            int classId = entry.get("ClassID").getAsInt();
            JsonObject schedule = StandInBackend.find(site.getAsJsonArray("classes"), "ID", String.valueOf(classId / 1000));
            JsonObject data = classData(backend, site, schedule, day(classId));
            int position = 1;
            for (JsonElement other : waitlisted(backend, String.valueOf(classId))) {
                if (other == e) {
                    break;
                }
                position++;
            }
            JsonObject row = new JsonObject();
            row.add("ID", entry.get("ID"));
            row.addProperty("Position", position);
            row.addProperty("ClassID", classId);
            row.addProperty("ClientID", clientId);
            row.add("ClassScheduleID", schedule.get("ID"));
            row.add("ClassName", schedule.get("Name"));
            row.add("StartDateTime", data.get("StartDateTime"));
            row.add("EndDateTime", data.get("EndDateTime"));
            row.add("TrainerID", schedule.get("StaffID"));
            row.add("TrFirstName", data.getAsJsonObject("Staff").get("FirstName"));
            row.add("TrLastName", data.getAsJsonObject("Staff").get("LastName"));
            row.add("LocationID", schedule.get("LocationID"));
            row.add("LocationName", data.getAsJsonObject("Location").get("Name"));
            row.addProperty("Confirmed", false);
            rows.add(row);
        }
        return rows;
    }

    /** One class of the schedule on that day, with its places as they now stand. */
    static JsonObject classData(StandInBackend backend, JsonObject site, JsonObject schedule, long day) {
        String id = String.valueOf(classId(schedule, day));
        int capacity = schedule.get("Capacity").getAsInt();
        int booked = booked(backend, id);
        long start = at(day, schedule);
        JsonObject out = new JsonObject();
        out.addProperty("ID", Integer.parseInt(id));
        out.add("ClassScheduleID", schedule.get("ID"));
        out.addProperty("MaxCapacity", capacity);
        // WebCapacity is always the same as MaxCapacity here, and WebBooked always equals
        // TotalBooked. The real service keeps a separate web capacity that can be lower than the
        // class's maximum.
        out.addProperty("WebCapacity", capacity);
        out.addProperty("TotalBooked", booked);
        out.addProperty("TotalBookedWaitlist", waitlisted(backend, id).size());
        out.addProperty("WebBooked", booked);
        out.addProperty("IsCanceled", false);
        out.addProperty("IsAvailable", booked < capacity);
        out.addProperty("IsWaitlistAvailable", booked >= capacity);
        out.addProperty("StartDateTime", format(start));
        out.addProperty("EndDateTime", format(start + schedule.get("Minutes").getAsLong() * 60000L));
        out.add("ClassDescription", description(site, schedule));
        out.add("Staff", staff(site, schedule));
        out.add("Location", location(site, schedule));
        return out;
    }

    /** The places taken in the class: those seeded for its schedule plus the visits booked into it. */
    static int booked(StandInBackend backend, String classId) {
        JsonObject taken = backend.data.getAsJsonObject("class_booking").getAsJsonObject("taken");
        String scheduleId = String.valueOf(Integer.parseInt(classId) / 1000);
        int booked = taken.has(scheduleId) ? taken.get(scheduleId).getAsInt() : 0;
        for (JsonElement e : SoapVisits.visits(backend)) {
            if (e.getAsJsonObject().has("ClassID") && e.getAsJsonObject().get("ClassID").getAsString().equals(classId)) {
                booked++;
            }
        }
        return booked;
    }

    /** The waitlist entries of the class. */
    static JsonArray waitlisted(StandInBackend backend, String classId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonObject("class_booking").getAsJsonArray("waitlist")) {
            if (e.getAsJsonObject().get("ClassID").getAsString().equals(classId)) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * Whether the client holds a current pass with sessions left for the program: the one store
     * (the client's services, which a checkout adds to) that decides whether a class, workshop or
     * appointment needs payment.
     */
    static boolean hasPass(StandInBackend backend, String clientId, int programId) {
        return pass(backend, clientId, programId) != null;
    }

    /** The client's first current pass with sessions left for the program, or null. */
    private static JsonObject pass(StandInBackend backend, String clientId, int programId) {
        for (JsonElement e : passes(backend)) {
            JsonObject pass = e.getAsJsonObject();
            if (pass.get("client_id").getAsString().equals(clientId) && pass.get("program_id").getAsInt() == programId
                    && pass.get("Current").getAsBoolean() && pass.get("Remaining").getAsInt() > 0) {
                return pass;
            }
        }
        return null;
    }

    /** Uses one session of the visit's client's pass for the program; the visit keeps which ("pass_id"). */
    static void usePass(StandInBackend backend, JsonObject visit, int programId) {
        JsonObject pass = pass(backend, visit.get("client_id").getAsString(), programId);
        if (pass != null) {
            pass.addProperty("Remaining", pass.get("Remaining").getAsInt() - 1);
            visit.add("pass_id", pass.get("ID"));
        }
    }

    /** A cancelled visit's session back to the pass that paid for it; a late cancel keeps it used. */
    static void givePassBack(StandInBackend backend, JsonObject visit, boolean late) {
        JsonObject pass = visit != null && visit.has("pass_id") && !late
                ? StandInBackend.find(passes(backend), "ID", visit.get("pass_id").getAsString()) : null;
        if (pass != null) {
            pass.addProperty("Remaining", pass.get("Remaining").getAsInt() + 1);
        }
    }

    private static JsonArray passes(StandInBackend backend) {
        return backend.data.getAsJsonObject("account").getAsJsonArray("client_services");
    }

    static int classId(JsonObject schedule, long day) {
        return schedule.get("ID").getAsInt() * 1000 + (int) (dayNumber(day) % 1000);
    }

    /** The day (local midnight) of a class ID within the coming weeks, or -1. */
    private static long day(int classId) {
        for (long day = today() - 7 * DAY; day <= today() + DAYS_AHEAD * DAY; day += DAY) {
            if (dayNumber(day) % 1000 == classId % 1000) {
                return day;
            }
        }
        return -1;
    }

    private static long dayNumber(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        return (day + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY;
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The weekday of the day, 0 = Monday (as the seed's "Saturday Fight Camp" on 5). */
    static int weekday(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** The class's start on that day. */
    static long at(long day, JsonObject schedule) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        String[] hm = schedule.get("Start").getAsString().split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return c.getTimeInMillis();
    }

    private static JsonObject description(JsonObject site, JsonObject schedule) {
        JsonObject program = StandInBackend.find(site.getAsJsonArray("programs"), "ID", schedule.get("ProgramID").getAsString());
        JsonObject out = new JsonObject();
        out.add("ID", schedule.get("ID"));
        out.add("Name", schedule.get("Name"));
        JsonObject p = new JsonObject();
        p.add("ID", program.get("ID"));
        p.add("Name", program.get("Name"));
        out.add("Program", p);
        return out;
    }

    static JsonObject staff(JsonObject site, JsonObject schedule) {
        JsonObject staff = StandInBackend.find(site.getAsJsonArray("staff"), "ID", schedule.get("StaffID").getAsString());
        JsonObject out = new JsonObject();
        out.add("ID", staff.get("ID"));
        out.add("FirstName", staff.get("FirstName"));
        out.add("LastName", staff.get("LastName"));
        out.addProperty("Name", staff.get("FirstName").getAsString() + " " + staff.get("LastName").getAsString());
        return out;
    }

    static JsonObject location(JsonObject site, JsonObject schedule) {
        JsonObject location = StandInBackend.find(site.getAsJsonArray("locations"), "ID", schedule.get("LocationID").getAsString());
        JsonObject out = new JsonObject();
        out.add("ID", location.get("ID"));
        out.add("Name", location.get("Name"));
        out.add("SiteID", site.get("id"));
        return out;
    }

    /** The "int" values under the first element of that name. */
    private static java.util.List<String> values(Document request, String name) {
        java.util.List<String> values = new java.util.ArrayList<>();
        NodeList lists = request.getElementsByTagNameNS("*", name);
        if (lists.getLength() > 0) {
            NodeList ints = ((Element) lists.item(0)).getElementsByTagNameNS("*", "int");
            for (int i = 0; i < ints.getLength(); i++) {
                values.add(ints.item(i).getTextContent().trim());
            }
        }
        return values;
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }
}
