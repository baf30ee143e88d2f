/*
 * Stand-in backend (test only): the identity ("connect") JSON REST API under /connect, as
 * com.galrelor.data.cache.* and ApiEndpoints call it:
 *   POST .../token            guest or studio-client token; user name (or e-mail) and password log
 *                             the member in (400 invalid_grant when wrong); a refresh token renews
 *   GET  ...?x=<e-mail> or .../<e-mail>   200 when an account holds the e-mail, else 404
 *   GET  .../user (or /me)    the signed-in member
 *   GET  .../sites            the member's sites;  POST .../sites  links the member to a site
 *   GET  .../locations        the locations of the site named by a "...SiteId" header
 * Calls other than the token call need a live "Authorization: Bearer" token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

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
            JsonObject site = backend.site(siteId(ex, null));
            return site != null ? json(200, locations(site)) : error(404, "no site " + siteId(ex, null));
        }
        String email = email(ex, path);
        if (method.equals("GET") && email != null) {
            // Whether an account holds that e-mail: 404 when none does.
            return backend.member(email) != null ? json(200, "") : error(404, "no user " + email);
        }
        JsonObject member = grant.userId != null ? backend.memberById(grant.userId) : null;
        if (member == null) {
            return error(401, "not signed in");
        }
        if (last.equals("sites") && method.equals("GET")) {
            return json(200, userSites(member));
        } else if (last.equals("sites") && method.equals("POST")) {
            // Links the member to the site; the site's client record is made for them.
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonObject site = backend.site(siteId(ex, request));
            if (site == null) {
                return error(404, "no site " + siteId(ex, request));
            }
            if (StandInBackend.find(member.getAsJsonArray("sites"), "site_id", site.get("id").getAsString()) == null) {
                JsonObject link = new JsonObject();
                link.add("site_id", site.get("id"));
                link.addProperty("client_id", String.valueOf(100000 + backend.nextId()));
                member.getAsJsonArray("sites").add(link);
            }
            return json(200, "");
        } else if (method.equals("GET") && (last.equals("user") || last.equals("me"))) {
            return json(200, user(member));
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
        if (username == null) {
            username = field(request, "email");
        }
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

    /** The e-mail a call names in its query or as a path segment, or null. */
    private static String email(HttpExchange ex, String path) {
        for (String value : query(ex).values()) {
            if (value.contains("@")) {
                return value;
            }
        }
        for (String segment : path.split("/")) {
            if (segment.contains("@")) {
                return segment;
            }
        }
        return null;
    }

    /** The site id of a "siteId" body field, else of the request's site header. */
    private static int siteId(HttpExchange ex, JsonObject body) {
        String field = body != null ? field(body, "siteid") : null;
        return field != null ? Integer.parseInt(field) : siteHeader(ex);
    }

    /** The member as the identity API describes its user. */
    private static JsonObject user(JsonObject member) {
        JsonObject client = member.getAsJsonObject("client");
        JsonObject user = new JsonObject();
        user.add("id", member.get("user_id"));
        user.add("username", member.get("email"));
        user.add("email", member.get("email"));
        user.add("firstname", member.get("first_name"));
        user.add("lastname", member.get("last_name"));
        user.add("verified", member.get("verified"));
        user.add("address", client.get("AddressLine1"));
        user.add("city", client.get("City"));
        user.add("state", client.get("State"));
        user.add("zip", client.get("PostalCode"));
        user.add("country", client.get("Country"));
        user.add("mobilePhone", client.get("MobilePhone"));
        user.add("gender", client.get("Gender"));
        user.add("birthday", client.get("BirthDate"));
        user.add("marketingOptIn", client.get("EmailOptIn"));
        return user;
    }

    /** The sites the member is a client of. */
    private JsonArray userSites(JsonObject member) {
        JsonArray sites = new JsonArray();
        for (JsonElement e : member.getAsJsonArray("sites")) {
            JsonObject link = e.getAsJsonObject();
            JsonObject site = new JsonObject();
            site.add("siteId", link.get("site_id"));
            site.add("clientId", link.get("client_id"));
            site.add("siteName", backend.site(link.get("site_id").getAsInt()).get("name"));
            sites.add(site);
        }
        return sites;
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
