/*
 * Stand-in backend (test only): the connect class search (GET /connect/classes, ApiEndpoints
 * .favoriteClassesUrl) over the site's weekly classes (SoapClasses), answered as the JSON array of
 * com.galrelor.domain.ClassTypeObject: places as they now stand and, for a signed-in member, their
 * status (1 book, 2 booked, 6 waitlist) and visits.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
        JsonObject link = member != null ? backend.siteLink(member, site, false) : null;
        String clientId = link != null ? link.get("client_id").getAsString() : null;

        List<JsonObject> found = new ArrayList<>();
        for (long day = SoapClasses.today() - 7 * SoapClasses.DAY; day <= to; day += SoapClasses.DAY) {
            for (JsonElement e : site.getAsJsonArray("classes")) {
                JsonObject schedule = e.getAsJsonObject();
                long start = SoapClasses.at(day, schedule);
                if (SoapClasses.weekday(day) == schedule.get("Day").getAsInt() && start >= from && start <= to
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

    private static JsonObject classObject(StandInBackend backend, JsonObject site, JsonObject schedule, long day,
                                          String clientId) {
        JsonObject data = SoapClasses.classData(backend, site, schedule, day);
        String id = data.get("ID").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", data.get("ID"));
        out.add("classTypeId", schedule.get("ID"));
        out.add("classScheduleId", schedule.get("ID"));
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
        for (JsonElement e : SoapVisits.visits(backend)) {
            JsonObject visit = e.getAsJsonObject();
            if (clientId != null && visit.get("client_id").getAsString().equals(clientId)
                    && visit.has("ClassID") && visit.get("ClassID").getAsString().equals(id)) {
                JsonObject v = new JsonObject();
                v.add("id", visit.get("ID"));
                v.add("siteVisitId", visit.get("ID"));
                v.add("signedIn", visit.get("SignedIn"));
                v.add("className", visit.get("Name"));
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
        status.addProperty("id", visits.size() > 0 ? 2 : data.get("IsWaitlistAvailable").getAsBoolean() ? 6 : 1);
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
