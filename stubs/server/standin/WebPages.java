/*
 * Stand-in backend (test only): the studio's web pages the app opens in its browser (a studio's
 * live edit, an external tab), GET /web/classes?site={id}: the site's classes from today over the
 * coming weeks as an HTML list, places as they now stand (SoapClasses); with class={id} that class
 * only, and with client={id} whether that client is booked into it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class WebPages extends StandInBackend.Api {

    WebPages(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        Map<String, String> q = query(ex);
        JsonObject site = path.equals("/web/classes") && q.containsKey("site")
                ? backend.site(Integer.parseInt(q.get("site"))) : null;
        if (site == null) {
            return super.answer(ex, method, path, body);
        }
        String classId = q.get("class");
        String clientId = q.get("client");
        StringBuilder list = new StringBuilder();
        for (long day = SoapClasses.today(); day < SoapClasses.today() + SoapClasses.DAYS_AHEAD * SoapClasses.DAY;
                day += SoapClasses.DAY) {
            for (JsonElement e : site.getAsJsonArray("classes")) {
                JsonObject schedule = e.getAsJsonObject();
                String id = String.valueOf(SoapClasses.classId(schedule, day));
                if (SoapClasses.weekday(day) != schedule.get("Day").getAsInt()
                        || (classId != null && !classId.equals(id))) {
                    continue;
                }
                JsonObject data = SoapClasses.classData(backend, site, schedule, day);
                list.append("<li>").append(schedule.get("Name").getAsString()).append(", ")
                        .append(data.get("StartDateTime").getAsString()).append(", ")
                        .append(data.getAsJsonObject("Location").get("Name").getAsString()).append(": ")
                        .append(data.get("TotalBooked").getAsInt()).append(" of ")
                        .append(data.get("MaxCapacity").getAsInt()).append(" booked");
                if (clientId != null) {
                    list.append(booked(clientId, id) ? "; you are booked" : "; you are not booked");
                }
                list.append("</li>");
            }
        }
        if (classId != null && list.length() == 0) {
            return error(404, "no class " + classId);
        }
        String name = site.get("name").getAsString();
        return new Reply(200, "text/html; charset=utf-8", "<html><head><title>" + name
                + " classes</title></head><body><h1>" + name + "</h1><ul>" + list + "</ul></body></html>");
    }

    /** Whether the client holds a visit of the class. */
    private boolean booked(String clientId, String classId) {
        for (JsonElement e : SoapVisits.visits(backend)) {
            JsonObject visit = e.getAsJsonObject();
            if (visit.get("client_id").getAsString().equals(clientId) && visit.has("ClassID")
                    && visit.get("ClassID").getAsString().equals(classId)) {
                return true;
            }
        }
        return false;
    }
}
