/*
 * Stand-in backend (test only): the member's booked visits of the SOAP client service, seeded from
 * seed.json "visits" (start given in minutes from now). GetClientSchedule lists a client's visits
 * whose start day lies in StartDate..EndDate; UpdateClientVisits signs a visit in and answers it as
 * it now stands. Both answer Visits of Visit elements as client/parse/VisitParser reads them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

final class SoapVisits {

    private SoapVisits() {
    }

    /** The visits of the seed, each with its start and end fixed from now on first use. */
    static synchronized JsonArray visits(StandInBackend backend) {
        JsonArray visits = backend.data.getAsJsonArray("visits");
        long now = System.currentTimeMillis();
        for (JsonElement e : visits) {
            JsonObject visit = e.getAsJsonObject();
            if (!visit.has("StartDateTime")) {
                long start = now + visit.get("start_in_minutes").getAsLong() * 60000L;
                visit.addProperty("StartDateTime", format(start));
                visit.addProperty("EndDateTime", format(start + visit.get("length_minutes").getAsLong() * 60000L));
            }
        }
        return visits;
    }

    /** GetClientSchedule: the client's visits at the site from the start day to the end day. */
    static JsonArray schedule(StandInBackend backend, JsonObject site, Document request) {
        String clientId = SoapApi.text(request, "ClientID");
        String from = SoapApi.text(request, "StartDate");
        String to = SoapApi.text(request, "EndDate");
        JsonArray found = new JsonArray();
        for (JsonElement e : visits(backend)) {
            JsonObject visit = e.getAsJsonObject();
            String day = visit.get("StartDateTime").getAsString().substring(0, 10);
            if (visit.get("site_id").getAsInt() == site.get("id").getAsInt()
                    && visit.get("client_id").getAsString().equals(clientId)
                    && day.compareTo(from.substring(0, 10)) >= 0 && day.compareTo(to.substring(0, 10)) <= 0) {
                found.add(answer(site, visit));
            }
        }
        return found;
    }

    /** UpdateClientVisits: signs the visit of that ID in; null when the site has no such visit. */
    static JsonArray signIn(StandInBackend backend, JsonObject site, Document request) {
        String id = SoapApi.text(request, "ID");
        for (JsonElement e : visits(backend)) {
            JsonObject visit = e.getAsJsonObject();
            if (visit.get("site_id").getAsInt() == site.get("id").getAsInt() && visit.get("ID").getAsString().equals(id)) {
                visit.addProperty("SignedIn", "true".equalsIgnoreCase(SoapApi.text(request, "SignedIn")));
                JsonArray answer = new JsonArray();
                answer.add(answer(site, visit));
                return answer;
            }
        }
        return null;
    }

    /** A visit as the app reads it, with its location's ID, name and site. */
    private static JsonObject answer(JsonObject site, JsonObject visit) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"ID", "ClassID", "AppointmentID", "Name", "StartDateTime", "EndDateTime", "Staff",
                "SignedIn", "LateCancelled"}) {
            if (visit.has(key) && !visit.get(key).isJsonNull()) {
                out.add(key, visit.get(key));
            }
        }
        JsonObject location = StandInBackend.find(site.getAsJsonArray("locations"), "ID", visit.get("location_id").getAsString());
        JsonObject where = new JsonObject();
        where.add("ID", location.get("ID"));
        where.add("Name", location.get("Name"));
        where.add("SiteID", site.get("id"));
        out.add("Location", where);
        return out;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }
}
