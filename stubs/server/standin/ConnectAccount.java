/*
 * Stand-in backend (test only): the member's profile, liability release and reviews on the
 * identity ("connect") REST API, in the JSON of com.galrelor.domain.*:
 *   PUT    /users/{id}              the member's profile (User) is written over; GET /users/me
 *                                   then answers it
 *   POST   /users/{id}/refresh      accepted
 *   GET    /liabilityrelease        the release text of the site of the SiteId header
 *   POST   /files                   a multipart upload (the signed release) is stored; answers its id
 *   GET    /users/{id}/ratings      the member's ratings;  GET /ratings?date=yyyy-MM-dd  the site
 *                                   ratings written that day;  GET /ratings/{id}
 *   POST   /ratings                 rates a visit of the member (VisitReview); a second review of
 *                                   the visit replaces the first
 *   POST   /ratings/{id}/responses, /flags   recorded on the rating;  DELETE /ratings/{id}
 *   GET    /ratings/{id}/userrelation       {}
 * Seed: "account" (liability_release); ratings and files live
 * in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class ConnectAccount {

    private ConnectAccount() {
    }

    /** The answer of an account call, or null for a call of another part. */
    static StandInBackend.Api.Reply answer(StandInBackend backend, HttpExchange ex, JsonObject member, String route,
            String body) {
        JsonObject account = backend.data.getAsJsonObject("account");
        if (route.equals("GET /liabilityrelease")) {
            JsonObject release = account.getAsJsonObject("liability_release");
            return StandInBackend.Api.json(200, release);
        } else if (route.matches("GET /ratings\\?date=.*|GET /ratings")) {
            String date = StandInBackend.Api.query(ex).get("date");
            JsonArray found = new JsonArray();
            for (JsonElement e : ratings(account)) {
                if (date != null && e.getAsJsonObject().get("createdDate").getAsString().startsWith(date)) {
                    found.add(e);
                }
            }
            return StandInBackend.Api.json(200, found);
        }
        if (member == null) {
            return null;
        }
        String me = "(me|" + member.get("user_id").getAsInt() + ")";
        if (route.matches("PUT /users/" + me)) {
            updateMember(member, JsonParser.parseString(body).getAsJsonObject());
            return StandInBackend.Api.json(200, "");
        } else if (route.matches("POST /users/" + me + "/refresh")) {
            return StandInBackend.Api.json(200, "");
        } else if (route.equals("POST /files")) {
            JsonObject file = new JsonObject();
            file.addProperty("id", "file-" + backend.nextId());
            file.add("user_id", member.get("user_id"));
            file.addProperty("site_id", StandInBackend.Api.siteHeader(ex));
            file.addProperty("bytes", body.length());
            files(account).add(file);
            return StandInBackend.Api.json(200, "\"" + file.get("id").getAsString() + "\"");
        } else if (route.matches("GET /users/" + me + "/ratings")) {
            JsonArray own = new JsonArray();
            for (JsonElement e : ratings(account)) {
                if (e.getAsJsonObject().get("user_id").equals(member.get("user_id"))) {
                    own.add(e);
                }
            }
            return StandInBackend.Api.json(200, own);
        } else if (route.equals("POST /ratings")) {
            return postReview(backend, account, member, JsonParser.parseString(body).getAsJsonObject());
        }
        String[] parts = route.split(" ")[1].split("/");
        if (parts.length < 3 || !parts[1].equals("ratings")) {
            return null;
        }
        JsonObject rating = StandInBackend.find(ratings(account), "id", parts[2]);
        if (rating == null) {
            return StandInBackend.Api.error(404, "no rating " + parts[2]);
        }
        String action = route.split(" ")[0] + (parts.length > 3 ? " " + parts[3] : "");
        switch (action) {
            case "GET":
                return StandInBackend.Api.json(200, rating);
            case "DELETE":
                if (!rating.get("user_id").equals(member.get("user_id"))) {
                    return StandInBackend.Api.error(403, "not your rating");
                }
                ratings(account).remove(rating);
                return StandInBackend.Api.json(200, "");
            case "POST responses":
            case "POST flags":
                String key = parts[3];
                rating.addProperty(key, (rating.has(key) ? rating.get(key).getAsInt() : 0) + 1);
                return StandInBackend.Api.json(200, "");
            case "GET userrelation":
                return StandInBackend.Api.json(200, new JsonObject());
            default:
                return null;
        }
    }

    /** The User fields the profile screen edits, into the member and its client record. */
    private static void updateMember(JsonObject member, JsonObject user) {
        JsonObject client = member.getAsJsonObject("client");
        copy(user, "firstname", member, "first_name");
        copy(user, "lastname", member, "last_name");
        copy(user, "firstname", client, "FirstName");
        copy(user, "lastname", client, "LastName");
        copy(user, "address", client, "AddressLine1");
        copy(user, "city", client, "City");
        copy(user, "state", client, "State");
        copy(user, "zip", client, "PostalCode");
        copy(user, "country", client, "Country");
        copy(user, "mobilePhone", client, "MobilePhone");
        copy(user, "gender", client, "Gender");
        copy(user, "birthday", client, "BirthDate");
        copy(user, "marketingOptIn", client, "EmailOptIn");
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey) && !from.get(fromKey).isJsonNull()) {
            to.add(toKey, from.get(fromKey));
        }
    }

    /**
     * Rates one of the member's visits (VisitReview: visitId, rating 1-5, reviewText); a review
     * already written for the visit is replaced.
     */
    private static StandInBackend.Api.Reply postReview(StandInBackend backend, JsonObject account, JsonObject member,
            JsonObject review) {
        String visitId = review.get("visitId").getAsString();
        JsonObject visit = StandInBackend.find(SoapVisits.visits(backend), "ID", visitId);
        int stars = review.get("rating").getAsInt();
        if (visit == null || stars < 1 || stars > 5) {
            return StandInBackend.Api.error(400, "no visit " + visitId + " or rating out of 1-5");
        }
        for (Iterator<JsonElement> i = ratings(account).iterator(); i.hasNext(); ) {
            JsonObject old = i.next().getAsJsonObject();
            if (old.get("visitId").getAsString().equals(visitId) && old.get("user_id").equals(member.get("user_id"))) {
                i.remove();
            }
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("id", backend.nextId());
        rating.add("user_id", member.get("user_id"));
        rating.add("visitId", visit.get("ID"));
        rating.add("visitName", visit.get("Name"));
        if (visit.has("Staff") && visit.get("Staff").isJsonObject()) {
            rating.add("staffName", visit.getAsJsonObject("Staff").get("Name"));
        }
        rating.addProperty("rating", stars);
        rating.add("reviewText", review.get("reviewText"));
        rating.addProperty("createdDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        rating.add("userFirstName", member.get("first_name"));
        rating.add("userLastName", member.get("last_name"));
        ratings(account).add(rating);
        return StandInBackend.Api.json(200, "");
    }

    private static JsonArray ratings(JsonObject account) {
        if (!account.has("ratings")) {
            account.add("ratings", new JsonArray());
        }
        return account.getAsJsonArray("ratings");
    }

    private static JsonArray files(JsonObject account) {
        if (!account.has("files")) {
            account.add("files", new JsonArray());
        }
        return account.getAsJsonArray("files");
    }
}
