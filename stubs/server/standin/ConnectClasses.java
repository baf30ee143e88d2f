/*
 * Stand-in backend (test only): the connect class search (GET /connect/classes, ApiEndpoints
 * .favoriteClassesUrl; with classId one class, classDetailsUrl) over the site's weekly classes
 * (SoapClasses), answered as the JSON array of com.galrelor.domain.ClassTypeObject: places as they
 * now stand and, for a signed-in member, their status (1 book, 2 booked, 14 booked inside the
 * late-cancel hours, 6 waitlist, 8 needs payment, 13 on the waitlist) and visits. The member's
 * calls book a class or join its waitlist
 * (POST /users/{id}/classes, /users/{id}/waitlist with {"classId"}), cancel a visit or leave a
 * waitlist (DELETE /users/{id}/classes/{visit or waitlist entry id}; a class cancelled in time gives
 * its pass's session back) and ask a class's payment
 * status (GET /classes/{id}/paymentstatus).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ConnectClasses {

    private ConnectClasses() {
    }

    /** The classes from startDate to endDate (default today and the coming weeks), by start. */
    static StandInBackend.Api.Reply search(StandInBackend backend, HttpExchange ex, JsonObject member) throws Exception {
        int siteId = StandInBackend.Api.siteHeader(ex);
        JsonObject site = siteId != 0 ? backend.site(siteId) : backend.data.getAsJsonArray("sites").get(0).getAsJsonObject();
        if (site == null) {
            return StandInBackend.Api.error(404, "no site " + siteId);
        }
        Map<String, String> query = StandInBackend.Api.query(ex);
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long from = query.containsKey("startDate") ? api.parse(query.get("startDate")).getTime() : SoapClasses.today();
        long to = query.containsKey("endDate") ? api.parse(query.get("endDate")).getTime()
                : SoapClasses.today() + SoapClasses.DAYS_AHEAD * SoapClasses.DAY;
        List<String> locations = new ArrayList<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("locationIds=")) {
                locations.add(URLDecoder.decode(pair.substring("locationIds=".length()), StandardCharsets.UTF_8));
            }
        }
        String text = query.get("searchText");
        String classId = query.get("classId");
        JsonObject link = member != null ? backend.siteLink(member, site, false) : null;
        String clientId = link != null ? link.get("client_id").getAsString() : null;

        List<JsonObject> found = new ArrayList<>();
        for (long day = SoapClasses.today() - 7 * SoapClasses.DAY; day <= to; day += SoapClasses.DAY) {
            for (JsonElement e : site.getAsJsonArray("classes")) {
                JsonObject schedule = e.getAsJsonObject();
                long start = SoapClasses.at(day, schedule);
                if (classId != null) {
                    if (SoapClasses.weekday(day) == schedule.get("Day").getAsInt()
                            && String.valueOf(SoapClasses.classId(schedule, day)).equals(classId)) {
                        found.add(classObject(backend, site, schedule, day, clientId));
                    }
                } else if (SoapClasses.weekday(day) == schedule.get("Day").getAsInt() && start >= from && start <= to
                        && (locations.isEmpty() || locations.contains(schedule.get("LocationID").getAsString()))
                        && (text == null || schedule.get("Name").getAsString().toLowerCase(Locale.US)
                                .contains(text.toLowerCase(Locale.US)))) {
                    found.add(classObject(backend, site, schedule, day, clientId));
                }
            }
        }
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
        JsonArray answer = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            answer.add(found.get(i));
        }
        return StandInBackend.Api.json(200, answer.toString());
    }

    /** Books the member into the class of the body, or (waitlist) puts them on its waitlist. */
    static StandInBackend.Api.Reply add(StandInBackend backend, HttpExchange ex, JsonObject member, String body,
                                        boolean waitlist) {
        JsonObject site = backend.site(StandInBackend.Api.siteHeader(ex));
        JsonObject link = site != null ? backend.siteLink(member, site, false) : null;
        if (link == null) {
            return StandInBackend.Api.error(404, "not a client of site " + StandInBackend.Api.siteHeader(ex));
        }
        int classId = JsonParser.parseString(body).getAsJsonObject().get("classId").getAsInt();
        String refused = SoapClasses.add(backend, site, link.get("client_id").getAsString(), classId, waitlist);
        return refused == null ? StandInBackend.Api.json(200, "") : StandInBackend.Api.error(400, refused);
    }

    /** Cancels the member's visit of that id, or takes them off the waitlist entry of that id. */
    static StandInBackend.Api.Reply remove(StandInBackend backend, JsonObject member, String id) {
        for (JsonArray list : new JsonArray[] {SoapVisits.visits(backend),
                backend.data.getAsJsonObject("class_booking").getAsJsonArray("waitlist")}) {
            JsonObject found = StandInBackend.find(list, "ID", id);
            if (found != null && found.has("ClassID") && isClient(member, found.get("client_id").getAsString())) {
                list.remove(found);
                if (found.has("pass_id")) {
                    SoapClasses.givePassBack(backend, found, SoapBooking.isLate(backend.data.getAsJsonObject("bookings"), found));
                }
                return StandInBackend.Api.json(200, "");
            }
        }
        return StandInBackend.Api.error(404, "no class visit or waitlist entry " + id);
    }

    /** Whether the class needs a payment from the member (no pass for its program). */
    static StandInBackend.Api.Reply paymentStatus(StandInBackend backend, HttpExchange ex, JsonObject member, int classId) {
        JsonObject site = backend.site(StandInBackend.Api.siteHeader(ex));
        JsonObject schedule = site != null ? StandInBackend.find(site.getAsJsonArray("classes"), "ID",
                String.valueOf(classId / 1000)) : null;
        JsonObject link = schedule != null ? backend.siteLink(member, site, false) : null;
        if (link == null) {
            return StandInBackend.Api.error(404, "no class " + classId);
        }
        JsonObject status = new JsonObject();
        status.addProperty("classId", classId);
        status.addProperty("paymentRequired", !SoapClasses.hasPass(backend,
                link.get("client_id").getAsString(), schedule.get("ProgramID").getAsInt()));
        return StandInBackend.Api.json(200, status);
    }

    private static boolean isClient(JsonObject member, String clientId) {
        for (JsonElement e : member.getAsJsonArray("sites")) {
            if (e.getAsJsonObject().get("client_id").getAsString().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject classObject(StandInBackend backend, JsonObject site, JsonObject schedule, long day,
                                          String clientId) {
        JsonObject data = SoapClasses.classData(backend, site, schedule, day);
        String id = data.get("ID").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", data.get("ID"));
        out.add("classTypeId", schedule.get("ID"));
        out.add("classScheduleId", schedule.get("ID"));
        out.add("programId", schedule.get("ProgramID"));
        out.add("name", schedule.get("Name"));
        out.addProperty("description", schedule.get("Name").getAsString() + " in " + schedule.get("Room").getAsString());
        out.add("startDate", data.get("StartDateTime"));
        out.add("endDate", data.get("EndDateTime"));
        out.addProperty("available", true);
        out.addProperty("cancelled", false);
        out.add("waitlistable", data.get("IsWaitlistAvailable"));
        out.add("capacity", data.get("MaxCapacity"));
        out.add("numberRegistered", data.get("TotalBooked"));

        JsonArray visits = new JsonArray();
        boolean late = false;
        for (JsonElement e : SoapVisits.visits(backend)) {
            JsonObject visit = e.getAsJsonObject();
            if (clientId != null && visit.get("client_id").getAsString().equals(clientId)
                    && visit.has("ClassID") && visit.get("ClassID").getAsString().equals(id)) {
                JsonObject v = new JsonObject();
                v.add("id", visit.get("ID"));
                v.add("siteVisitId", visit.get("ID"));
                v.add("signedIn", visit.get("SignedIn"));
                v.add("className", visit.get("Name"));
                late = SoapBooking.isLate(backend.data.getAsJsonObject("bookings"), visit);
                v.add("startTimeString", visit.get("StartDateTime"));
                v.add("endTimeString", visit.get("EndDateTime"));
                visits.add(v);
            }
        }
        out.add("visits", visits);
        int waitlistId = 0;
        int position = 0;
        for (JsonElement e : SoapClasses.waitlisted(backend, id)) {
            position++;
            if (e.getAsJsonObject().get("client_id").getAsString().equals(clientId)) {
                waitlistId = e.getAsJsonObject().get("ID").getAsInt();
                break;
            }
        }
        out.addProperty("waitlistID", waitlistId);
        out.addProperty("waitlistPosition", waitlistId > 0 ? position : 0);
        JsonObject status = new JsonObject();
        boolean paid = clientId == null || SoapClasses.hasPass(backend, clientId,
                schedule.get("ProgramID").getAsInt());
        status.addProperty("id", visits.size() > 0 ? (late ? 14 : 2) : waitlistId > 0 ? 13 : !paid ? 8
                : data.get("IsWaitlistAvailable").getAsBoolean() ? 6 : 1);
        out.add("status", status);

        JsonObject location = new JsonObject();
        location.add("id", schedule.get("LocationID"));
        location.add("siteId", site.get("id"));
        location.add("siteLocationId", schedule.get("LocationID"));
        location.add("name", data.getAsJsonObject("Location").get("Name"));
        out.add("location", location);
        JsonObject staff = new JsonObject();
        staff.add("id", data.getAsJsonObject("Staff").get("ID"));
        staff.add("firstName", data.getAsJsonObject("Staff").get("FirstName"));
        staff.add("lastName", data.getAsJsonObject("Staff").get("LastName"));
        out.add("staff", staff);
        return out;
    }
}
