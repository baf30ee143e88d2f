/*
 * Stand-in backend (test only): the identity ("connect") JSON REST API under /connect, at the
 * paths ApiEndpoints builds and in the JSON of com.galrelor.domain.*:
 *   POST /token                  grant_type guest or client_credentials: an anonymous token;
 *                                password: the member's token (400 invalid_grant when wrong), or
 *                                with site_id a site token for a studio login of that site;
 *                                refresh_token: renews that grant
 *   GET  /users/emails/{e-mail}, /users/usernames/{name}   200 when an account holds it, else 404
 *   GET  /users/me               the signed-in member
 *   GET  /users/{id|me}/sites    the member's sites;  POST /users/me/sites  links the member to the
 *                                site of the SiteId header
 *   GET  /users/{id|me}/profileimage   the link of the member's profile image
 *   GET  /locations              the locations of the site of the SiteId header
 *   GET  /servicecategories      the store's service categories (seed "sales")
 * ConnectAccount answers the profile, liability release and review calls; SignUp the sign-up,
 * studio login conversion, password reset and activation calls; ConnectClasses the class search, booking, waitlist, cancel
 * and payment status calls.
 * Calls other than the token call and the password reset need a live "Authorization: Bearer" token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class ConnectApi extends StandInBackend.Api {

    ConnectApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        String route = method + " " + path.substring("/connect".length());
        if (route.equals("POST /token")) {
            return token(JsonParser.parseString(body).getAsJsonObject());
        }
        Reply reset = SignUp.passwordReset(backend, route, body);
        if (reset != null) {
            return reset;
        }
        StandInBackend.Grant grant = backend.bearer(ex);
        if (grant == null) {
            return error(401, "no valid bearer token");
        }
        Reply signUp = SignUp.answer(backend, ex, grant.userId != null ? backend.memberById(grant.userId) : null,
                route, body);
        if (signUp != null) {
            return signUp;
        }
        Reply account = ConnectAccount.answer(backend, ex, grant.userId != null ? backend.memberById(grant.userId) : null,
                route, body);
        if (account != null) {
            return account;
        }
        if (route.equals("GET /locations")) {
            JsonObject site = backend.site(siteHeader(ex));
            return site != null ? json(200, locations(site)) : error(404, "no site " + siteHeader(ex));
        } else if (route.equals("GET /servicecategories")) {
            return json(200, backend.data.getAsJsonObject("sales").get("categories"));
        } else if (route.matches("GET /users/(emails|usernames)/[^/]+")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return backend.member(name) != null ? json(200, "") : error(404, "no user " + name);
        } else if (route.equals("GET /classes")) {
            return ConnectClasses.search(backend, ex, grant.userId != null ? backend.memberById(grant.userId) : null);
        }
        JsonObject member = grant.userId != null ? backend.memberById(grant.userId) : null;
        if (member == null) {
            return error(401, "not signed in");
        }
        String me = "(me|" + grant.userId + ")";
        if (route.equals("GET /users/me")) {
            return json(200, user(member));
        } else if (route.matches("GET /users/" + me + "/profileimage")) {
            return json(200, "{\"url\":\"" + Images.url("members/" + grant.userId) + "\"}");
        } else if (route.matches("GET /users/" + me + "/sites")) {
            return json(200, userSites(member));
        } else if (route.matches("GET /users/" + me + "/visits/\\d+/cancel")
                && SoapBooking.cancelStatus(backend, path.split("/")[5]) >= 0) {
            return json(200, "{\"isCancellable\":" + SoapBooking.cancelStatus(backend, path.split("/")[5]) + "}");
        } else if (route.matches("POST /users/" + me + "/(classes|waitlist)")) {
            return ConnectClasses.add(backend, ex, member, body, path.endsWith("/waitlist"));
        } else if (route.matches("DELETE /users/" + me + "/classes/\\d+")) {
            return ConnectClasses.remove(backend, member, path.substring(path.lastIndexOf('/') + 1));
        } else if (route.matches("GET /classes/\\d+/paymentstatus")) {
            return ConnectClasses.paymentStatus(backend, ex, member, Integer.parseInt(path.split("/")[3]));
        } else if (route.equals("POST /users/me/sites")) {
            // Links the member to the site; the site's client record is made for them.
            JsonObject site = backend.site(siteHeader(ex));
            if (site == null) {
                return error(404, "no site " + siteHeader(ex));
            }
            backend.siteLink(member, site, true);
            return json(200, "");
        }
        return super.answer(ex, method, path, body);
    }

    /**
     * Issues a token for the grant type of the request (ApiEndpoints.TokenModel, RefreshTokenModel).
     */
    private Reply token(JsonObject request) {
        String grantType = field(request, "grant_type");
        StandInBackend.Grant grant;
        if ("guest".equals(grantType) || "client_credentials".equals(grantType)) {
            grant = backend.issue(null);
        } else if ("password".equals(grantType)) {
            JsonObject member = backend.member(String.valueOf(field(request, "username")));
            JsonObject studioLogin = member == null ? SignUp.studioLogin(backend, field(request, "username"),
                    field(request, "password"), field(request, "site_id")) : null;
            if (studioLogin != null) {
                grant = backend.issue(null);
                studioLogin.addProperty("site_token", grant.access);
            } else if (member == null || !member.get("password").getAsString().equals(field(request, "password"))) {
                return oauthError("invalid_grant", "The user name or password is incorrect.");
            } else {
                grant = backend.issue(member.get("user_id").getAsInt());
            }
        } else if ("refresh_token".equals(grantType)) {
            StandInBackend.Grant old = backend.byRefresh.remove(String.valueOf(field(request, "refresh_token")));
            if (old == null) {
                return oauthError("invalid_grant", "The refresh token is not valid.");
            }
            backend.byAccess.remove(old.access);
            grant = backend.issue(old.userId);
        } else {
            return oauthError("unsupported_grant_type", "Grant type " + grantType + " is not supported.");
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", grant.access);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", StandInBackend.TOKEN_SECONDS);
        token.addProperty("refresh_token", grant.refresh);
        return json(200, token);
    }

    /** The OAuth error, carried as a JSON string in Message (as ErrorResponse reads it). */
    private static Reply oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        JsonObject body = new JsonObject();
        body.addProperty("Message", json.toString());
        return json(400, body);
    }

    private static String field(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** The member as the identity API describes its user. */
    static JsonObject user(JsonObject member) {
        JsonObject client = member.getAsJsonObject("client");
        JsonObject user = new JsonObject();
        user.add("id", member.get("user_id"));
        user.add("username", member.get("email"));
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
    private static JsonArray userSites(JsonObject member) {
        JsonArray sites = new JsonArray();
        for (JsonElement e : member.getAsJsonArray("sites")) {
            JsonObject site = new JsonObject();
            site.add("siteId", e.getAsJsonObject().get("site_id"));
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
            list.add(location);
        }
        return list;
    }
}
