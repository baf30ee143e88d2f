/*
 * Stand-in backend (test only): the rewards API under /v1/business/{id}/, as the app's
 * network/requests/* write it (Basic credentials, fields as query parameters) and its
 * api/parser/* PKV parsers read it. State is the "rewards" key of seed.json: per business its
 * perks, its connections (each member's points and vouchers) and the referrals sent.
 *   GET  perk.json                         the active perks, "expanded.perks" keyed by id
 *   GET  connection/{e-mail}.json          the member's connection ("entity"); 404 when none
 *   GET  connection/{e-mail}/voucher.json  the member's vouchers, "expanded" keyed by id
 *   POST connection.json                   redeem: deducts the perk's points, creates a voucher
 *   POST customer.json                     subscribe: a new connection with no points
 *   POST referral.json                     invite a friend; refused addresses answer error codes
 * Every call needs the Basic credentials the gym settings carry for that business.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RewardsApi extends StandInBackend.Api {

    private static final Pattern PATH = Pattern.compile("/v1/business/(\\d+)/(.+)\\.json");

    RewardsApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        Matcher m = PATH.matcher(path);
        JsonObject business = m.matches() ? business(m.group(1)) : null;
        if (business == null) {
            return super.answer(ex, method, path, body);
        }
        if (!authorized(ex, m.group(1))) {
            return failure(401, "UNAUTHORIZED", "Invalid client credentials.");
        }
        String route = method + " " + m.group(2);
        Map<String, String> q = query(ex);
        if (route.equals("GET perk")) {
            JsonObject perks = new JsonObject();
            for (JsonElement e : business.getAsJsonArray("perks")) {
                JsonObject perk = e.getAsJsonObject();
                if (!q.containsKey("perk_status") || q.get("perk_status").equals(perk.get("perk_status").getAsString())) {
                    perks.add(perk.get("perk_id").getAsString(), perk);
                }
            }
            JsonObject expanded = new JsonObject();
            expanded.add("perks", perks);
            return success(200, "expanded", expanded);
        } else if (route.matches("GET connection/[^/]+")) {
            JsonObject connection = connection(business, m.group(2).substring("connection/".length()));
            return connection != null ? success(200, "entity", entity(connection))
                    : failure(404, "CONNECTION_NOT_FOUND", "No rewards account for this e-mail.");
        } else if (route.matches("GET connection/[^/]+/voucher")) {
            String email = m.group(2).split("/")[1];
            JsonObject connection = connection(business, email);
            if (connection == null) {
                return failure(404, "CONNECTION_NOT_FOUND", "No rewards account for this e-mail.");
            }
            JsonObject expanded = new JsonObject();
            for (JsonElement e : connection.getAsJsonArray("vouchers")) {
                expanded.add(e.getAsJsonObject().get("voucher_id").getAsString(), voucher(e.getAsJsonObject()));
            }
            return success(200, "expanded", expanded);
        } else if (route.equals("POST connection")) {
            return redeem(business, q);
        } else if (route.equals("POST customer")) {
            return subscribe(business, q);
        } else if (route.equals("POST referral")) {
            return refer(business, q);
        }
        return super.answer(ex, method, path, body);
    }

    private Reply redeem(JsonObject business, Map<String, String> q) {
        JsonObject connection = connection(business, q.get("email"));
        if (connection == null) {
            return failure(404, "CONNECTION_NOT_FOUND", "No rewards account for this e-mail.");
        }
        JsonObject perk = StandInBackend.find(business.getAsJsonArray("perks"), "perk_id", q.get("perk_id"));
        if (perk == null || !"REDEEM".equals(perk.get("perk_type").getAsString())) {
            return failure(400, "INVALID_PERK", "This perk can not be redeemed.");
        }
        int quantity = Integer.parseInt(q.getOrDefault("quantity", "1"));
        int cost = perk.get("points").getAsInt() * quantity;
        int balance = connection.get("balance").getAsInt();
        if (cost > balance) {
            return failure(400, "NOT_ENOUGH_POINTS", "Not enough points.");
        }
        connection.addProperty("balance", balance - cost);
        JsonObject voucher = new JsonObject();
        int id = backend.nextId();
        voucher.addProperty("voucher_id", id);
        voucher.add("perk_id", perk.get("perk_id"));
        voucher.add("perk_title", perk.get("perk_title"));
        voucher.add("fine_print", perk.get("fine_print"));
        voucher.addProperty("voucher_status", "UNUSED");
        voucher.addProperty("voucher_code", String.format("%012d", 424200000000L + id));
        voucher.addProperty("expire_days", business.get("voucher_days").getAsInt());
        voucher.addProperty("points_deducted", cost);
        voucher.addProperty("external_location_id", q.get("external_location_id"));
        voucher.add("location_name", business.get("location_name"));
        connection.getAsJsonArray("vouchers").add(voucher);

        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        JsonArray expanded = new JsonArray();
        expanded.add(voucher(voucher));
        reply.add("expanded", expanded);
        reply.addProperty("balance", balance - cost);
        return json(200, reply);
    }

    private Reply subscribe(JsonObject business, Map<String, String> q) {
        String email = q.get("email");
        if (!validEmail(email)) {
            return failure(400, "INVALID_EMAIL", "The e-mail address is not valid.");
        }
        if (connection(business, email) != null) {
            return failure(400, "ALREADY_CONNECTED", "This e-mail already has a rewards account.");
        }
        JsonObject connection = new JsonObject();
        connection.addProperty("email", email);
        connection.addProperty("first_name", q.get("first_name"));
        connection.addProperty("last_name", q.get("last_name"));
        connection.addProperty("user_id", backend.nextId());
        connection.addProperty("status", "ACTIVE");
        connection.addProperty("balance", 0);
        connection.add("vouchers", new JsonArray());
        business.getAsJsonArray("connections").add(connection);
        return success(200, null, null);
    }

    private Reply refer(JsonObject business, Map<String, String> q) {
        String friend = q.get("recommendee_email");
        String sender = q.get("recommender_email");
        if (connection(business, sender) == null) {
            return failure(404, "CONNECTION_NOT_FOUND", "No rewards account for this e-mail.");
        }
        if (!validEmail(friend)) {
            return failure(400, "INVALID_EMAIL", "The e-mail address is not valid.");
        }
        if (connection(business, friend) != null) {
            return failure(400, "ALREADY_CONNECTED", "This friend is already a member of the rewards program.");
        }
        for (JsonElement e : business.getAsJsonArray("referrals")) {
            if (e.getAsJsonObject().get("recommendee_email").getAsString().equalsIgnoreCase(friend)) {
                return failure(400, "ALREADY_REFERRED", "This friend has already been invited.");
            }
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("recommendee_email", friend);
        referral.addProperty("recommender_email", sender);
        referral.addProperty("external_location_id", q.get("external_location_id"));
        business.getAsJsonArray("referrals").add(referral);
        return success(200, null, null);
    }

    private JsonObject business(String id) {
        return StandInBackend.find(backend.data.getAsJsonObject("rewards").getAsJsonArray("businesses"), "business_id", id);
    }

    /** The credentials of the gym whose settings name this business. */
    private boolean authorized(HttpExchange ex, String businessId) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (JsonElement e : backend.data.getAsJsonArray("gyms")) {
            JsonObject rewards = e.getAsJsonObject().getAsJsonObject("rewards");
            if (rewards != null && rewards.get("business_id").getAsString().equals(businessId)) {
                String pair = rewards.get("username").getAsString() + ":" + rewards.get("password").getAsString();
                return ("Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8))).equals(auth);
            }
        }
        return false;
    }

    private static JsonObject connection(JsonObject business, String email) {
        for (JsonElement e : business.getAsJsonArray("connections")) {
            if (email != null && e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JsonObject entity(JsonObject connection) {
        JsonObject entity = new JsonObject();
        for (String key : new String[] {"status", "first_name", "last_name", "user_id", "balance", "email"}) {
            entity.add(key, connection.get(key));
        }
        return entity;
    }

    /** A stored voucher as VoucherParser reads it: the expiry as a date relative to today. */
    private static JsonObject voucher(JsonObject stored) {
        JsonObject voucher = stored.deepCopy();
        voucher.remove("expire_days");
        voucher.addProperty("expire_date", LocalDate.now().plusDays(stored.get("expire_days").getAsInt()).toString());
        return voucher;
    }

    private static Reply success(int status, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        if (key != null) {
            reply.add(key, value);
        }
        reply.add("links", new JsonArray());
        return json(status, reply);
    }

    private static Reply failure(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "FAILURE");
        reply.add("error_codes", errors);
        return json(status, reply);
    }
}
