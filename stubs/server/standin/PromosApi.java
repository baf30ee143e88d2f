/*
 * Stand-in backend (test only): the promos of a promo group, GET /api2/promos/{gym id}/{group id}
 * as PromosRequest asks and PromoParser reads it ({"promos": [{"promo": {...}}]}), from the
 * "promos" key of seed.json. Images are the stand-in's own (Images).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PromosApi {

    private PromosApi() {
    }

    /** The promos of the group, when the gym offers that group; null when it does not. */
    static JsonObject promos(StandInBackend backend, String gymId, String groupId) {
        JsonObject gym = backend.gym(gymId);
        if (gym == null || StandInBackend.find(gym.getAsJsonArray("promos_groups"), "id", groupId) == null) {
            return null;
        }
        JsonArray promos = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonArray("promos")) {
            JsonObject stored = e.getAsJsonObject();
            if (stored.get("group_id").getAsString().equals(groupId)) {
                JsonObject promo = new JsonObject();
                promo.add("title", stored.get("title"));
                promo.addProperty("full_url", Images.url("promos/" + stored.get("id").getAsString()));
                promo.add("url_link", stored.get("link"));
                promo.add("flurry_key", stored.get("key"));
                JsonObject wrapper = new JsonObject();
                wrapper.add("promo", promo);
                promos.add(wrapper);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("promos", promos);
        return reply;
    }
}
