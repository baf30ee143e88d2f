/*
 * Stand-in backend (test only): the identity ("connect") JSON REST API under /connect, as
 * com.galrelor.data.cache.* and ApiEndpoints call it: OAuth-style tokens (guest or studio client,
 * member credentials, refresh) and the locations of a site. Calls other than the token call need
 * a live "Authorization: Bearer" token; the site comes from a "...SiteId" header.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class ConnectApi extends StandInBackend.Api {

    ConnectApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.US);
        if (method.equals("POST") && last.contains("token")) {
            return token(body);
        }
        StandInBackend.Grant grant = backend.bearer(ex);
        if (grant == null) {
            return error(401, "no valid bearer token");
        }
        if (method.equals("GET") && last.equals("locations")) {
            JsonObject site = backend.site(siteId(ex));
            return site != null ? json(200, locations(site)) : error(404, "no site " + siteId(ex));
        }
        return super.answer(ex, method, path, body);
    }

    /**
     * Issues a token: a refresh token in the body renews that grant, a user name and password log
     * the member in, anything else gives a guest (studio client) token.
     */
    private Reply token(String body) {
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String refresh = field(request, "refreshtoken");
        String username = field(request, "username");
        StandInBackend.Grant grant;
        if (refresh != null) {
            StandInBackend.Grant old = backend.byRefresh.remove(refresh);
            if (old == null) {
                return oauthError("invalid_grant", "unknown refresh token");
            }
            backend.byAccess.remove(old.access);
            grant = backend.issue(old.userId);
        } else if (username != null) {
            JsonObject member = backend.member(username);
            if (member == null || !member.get("password").getAsString().equals(field(request, "password"))) {
                return oauthError("invalid_grant", "The user name or password is incorrect.");
            }
            grant = backend.issue(member.get("user_id").getAsInt());
        } else {
            grant = backend.issue(null);
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", grant.access);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", StandInBackend.TOKEN_SECONDS);
        token.addProperty("refresh_token", grant.refresh);
        return json(200, token);
    }

    private static Reply oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json(400, json);
    }

    /** A body field by name, whatever its case and separators ("refresh_token", "RefreshToken"). */
    private static String field(JsonObject json, String name) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getKey().replaceAll("[_\\-]", "").equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }

    /** The site id from a header named like "SiteId" (any case, any prefix). */
    private static int siteId(HttpExchange ex) {
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getKey().replaceAll("[_\\-]", "").toLowerCase(Locale.US).endsWith("siteid")) {
                return Integer.parseInt(h.getValue().get(0).trim());
            }
        }
        return 0;
    }

    /** The site's locations; the id is unique across sites, siteLocationId the site's own. */
    private static JsonArray locations(JsonObject site) {
        JsonArray list = new JsonArray();
        int siteId = site.get("id").getAsInt();
        for (JsonElement e : site.getAsJsonArray("locations")) {
            JsonObject soap = e.getAsJsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("id", siteId * 1000 + soap.get("ID").getAsInt());
            location.addProperty("siteId", siteId);
            location.add("siteLocationId", soap.get("ID"));
            location.add("name", soap.get("Name"));
            location.add("description", soap.get("Description"));
            location.add("address", soap.get("Address"));
            location.add("address2", soap.get("Address2"));
            location.add("city", soap.get("City"));
            location.add("stateProvCode", soap.get("StateProvCode"));
            location.add("postalCode", soap.get("PostalCode"));
            location.add("phone", soap.get("Phone"));
            location.add("latitude", soap.get("Latitude"));
            location.add("longitude", soap.get("Longitude"));
            list.add(location);
        }
        return list;
    }
}
