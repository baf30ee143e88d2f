/*
 * Stand-in backend (test only): the app server REST API, /api2/... and /gcm/..., as the app's
 * rest/* requests and api/parser/* parsers read it: the studio list, gym info (contact, settings
 * with the rewards credentials encrypted, promo groups, live edit), the promos of a group (PromosApi)
 * and push device registration.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/**
 * Picks the route from the path prefix and the count of path parts. Any path it does not match
 * goes to the base Api answer.
 */
class AppServerApi extends StandInBackend.Api {

    AppServerApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        // A leading slash makes the first part empty. "/api2/gym/42" splits into ["", "api2",
        // "gym", "42"], so the gym id is parts[3]. "/api2/promos/42/7" gives five parts, with the
        // gym in parts[3] and the group in parts[4].
        String[] parts = path.split("/");
        // This is a prefix match, so anything after "all_gym/" still answers the full studio list.
        if (path.startsWith("/api2/all_gym/")) {
            return json(200, allGyms());
        } else if (path.startsWith("/api2/gym/") && parts.length == 4) {
            JsonObject gym = backend.gym(parts[3]);
            return gym != null ? json(200, gymInfo(gym)) : error(404, "no gym " + parts[3]);
        } else if (path.startsWith("/api2/promos/") && parts.length == 5) {
            JsonObject promos = PromosApi.promos(backend, parts[3], parts[4]);
            return promos != null ? json(200, promos) : error(404, "no promo group " + parts[4]);
        } else if (path.equals("/api2/getAndroidMessages")) {
            return json(200, AppMessages.page(backend, query(ex)));
        } else if (path.equals("/gcm/registerDevice") || path.equals("/gcm/unRegisterDevice")) {
            Map<String, String> q = query(ex);
            String device = q.get("device_id");
            String gymId = q.get("gym_id");
            // A missing or empty device id, or a missing or unknown gym, answers status 200 with
            // success false rather than an HTTP error.
            if (device == null || device.isEmpty() || gymId == null || backend.gym(gymId) == null) {
                return json(200, "{\"success\":false}");
            }
            boolean success = true;
            if (path.equals("/gcm/registerDevice")) {
                // Maps the device to one studio and replaces any earlier studio. AppMessages
                // checks this mapping before it sends messages.
                backend.devices.put(device, gymId);
            } else {
                // Unregistering succeeds only when the device was registered. The gym id is not
                // compared with the stored one.
                success = backend.devices.remove(device) != null;
            }
            return json(200, "{\"success\":" + success + "}");
        }
        return super.answer(ex, method, path, body);
    }

    /** Every studio, each as {"Gym": {...}} (GymParser). */
    private JsonArray allGyms() {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonArray("gyms")) {
            JsonObject gym = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            // Only these eight keys are copied. If a key is absent from the seed, Gson adds it as
            // JSON null.
            for (String key : new String[] {"id", "name", "studio", "city", "state", "country", "site_id", "location_id"}) {
                item.add(key, gym.get(key));
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("Gym", item);
            list.add(wrapper);
        }
        return list;
    }

    /** contacts.contact, settings, promos_groups and a studio's live_edit (GymInfoParser). */
    private JsonObject gymInfo(JsonObject gym) {
        // Works on a copy, so adding siteid and locationid leaves the seed data unchanged between
        // requests.
        JsonObject contact = gym.getAsJsonObject("contact").deepCopy();
        contact.addProperty("siteid", gym.get("site_id").getAsString());
        int locationId = gym.get("location_id").getAsInt();
        // No location id: the studio stands for all locations of its site.
        contact.addProperty("locationid", locationId > 0 ? String.valueOf(locationId) : "");
        JsonObject contacts = new JsonObject();
        contacts.add("contact", contact);

        // Starts from a copy of the shared default settings, then the studio's own settings
        // override them key by key.
        JsonObject settings = backend.data.getAsJsonObject("gym_settings").deepCopy();
        for (Map.Entry<String, JsonElement> e : gym.getAsJsonObject("settings").entrySet()) {
            settings.add(e.getKey(), e.getValue());
        }
        JsonObject rewards = gym.getAsJsonObject("rewards");
        // The rewards fields are sent only for studios that have a rewards block. The credentials
        // go out as the encrypted strings stored in the seed.
        if (rewards != null) {
            settings.add("perkville_business_id", rewards.get("business_id"));
            settings.add("perkville_username", rewards.get("username_encrypted"));
            settings.add("perkville_password", rewards.get("password_encrypted"));
        }

        JsonArray groups = new JsonArray();
        for (JsonElement group : gym.getAsJsonArray("promos_groups")) {
            JsonObject wrapper = new JsonObject();
            // Each group is wrapped as {"promos_group": group}, the shape the gym info parser
            // expects.
            wrapper.add("promos_group", group);
            groups.add(wrapper);
        }

        JsonObject info = new JsonObject();
        info.add("contacts", contacts);
        info.add("settings", settings);
        info.add("promos_groups", groups);
        // The live_edit key is left out entirely when the studio has none.
        if (gym.has("live_edit")) {
            info.add("live_edit", gym.get("live_edit"));
        }
        return info;
    }
}
