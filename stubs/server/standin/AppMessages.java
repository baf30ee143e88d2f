/*
 * Stand-in backend (test only): /api2/getAndroidMessages, the push messages a studio sent, from
 * seed.json "messages" (keyed by gym id; age in hours). A device gets its studio's messages, newest
 * first, ten a page (page absent = 0), once it is registered for that studio; otherwise none. The
 * answer is what api/parser/GetAndroidMessagesResponseParser reads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class AppMessages {

    static final int PAGE_SIZE = 10;

    private AppMessages() {
    }

    static JsonObject page(StandInBackend backend, Map<String, String> query) {
        String gymId = query.get("gymid");
        JsonArray all = gymId != null && gymId.equals(backend.devices.get(query.get("deviceid")))
                && backend.data.getAsJsonObject("messages").has(gymId)
                ? backend.data.getAsJsonObject("messages").getAsJsonArray(gymId) : new JsonArray();
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        int offset = page * PAGE_SIZE;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        long now = System.currentTimeMillis();

        JsonArray messages = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE_SIZE); i++) {
            JsonObject seed = all.get(i).getAsJsonObject();
            JsonObject message = new JsonObject();
            message.add("id", seed.get("id"));
            message.addProperty("read", false);
            message.add("text", seed.get("text"));
            JsonObject location = new JsonObject();
            location.add("location", seed.get("location"));
            message.add("location", location);
            message.addProperty("date_created", format.format(new Date(now - seed.get("hours_ago").getAsLong() * 3600000L)));
            messages.add(message);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", all.size());
        answer.addProperty("page_count", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.addProperty("offset", offset);
        answer.addProperty("page", page);
        answer.add("messages", messages);
        return answer;
    }
}
