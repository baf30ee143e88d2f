/*
 * Stand-in backend (test only): signing up, resetting a password and activating an account, from
 * seed.json "sign_up" and "members":
 *   identity ("connect") REST, in the JSON of com.galrelor.domain.*:
 *     POST /users                     creates the account (User: username, password, names,
 *                                     gender, country) for the site of the SiteId header, not yet
 *                                     verified; answers its id; 409 when the e-mail has an account
 *     POST /users/passwordreset       body: the e-mail; counts a reset mail for that member
 *                                     (password_resets), 404 for an unknown e-mail
 *     POST /users/{id}/sites/{site}/access   counts an activation mail (activation_mails)
 *     POST /users/engage              converts the studio login of the site token in the body
 *                                     (EngageUser) into a verified account with its password and
 *                                     the login's client; ErrorCode 618 while the password fails
 *                                     the account rules (8 characters, a digit)
 *     GET  /worldregions/countries, /worldregions/countries/{id}/provinces
 *   SOAP client service:
 *     GetRequiredClientFields  the fields the site requires on a new account
 *     GetClientReferralTypes   the site's answers to "referred by"
 *     SendUserNewPassword      counts a reset mail as above; an unknown e-mail answers a failed status
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;

final class SignUp {

    private SignUp() {
    }

    /** The password reset, which carries the app's client credentials instead of a token; else null. */
    static StandInBackend.Api.Reply passwordReset(StandInBackend backend, String route, String body) {
        if (!route.equals("POST /users/passwordreset")) {
            return null;
        }
        String email = body.trim().replace("\"", "");
        return countMail(backend.member(email), "password_resets")
                ? StandInBackend.Api.json(200, "") : StandInBackend.Api.error(404, "no user " + email);
    }

    /** The answer of a sign-up call with a live token, or null for a call of another part. */
    static StandInBackend.Api.Reply answer(StandInBackend backend, HttpExchange ex, JsonObject member, String route,
            String body) {
        JsonObject signUp = backend.data.getAsJsonObject("sign_up");
        if (route.equals("GET /worldregions/countries")) {
            JsonArray countries = new JsonArray();
            for (JsonElement e : signUp.getAsJsonArray("countries")) {
                JsonObject country = e.getAsJsonObject().deepCopy();
                country.remove("provinces");
                countries.add(country);
            }
            return StandInBackend.Api.json(200, countries);
        } else if (route.matches("GET /worldregions/countries/\\d+/provinces")) {
            JsonObject country = StandInBackend.find(signUp.getAsJsonArray("countries"), "id", route.split("/")[3]);
            return country != null ? StandInBackend.Api.json(200, country.get("provinces"))
                    : StandInBackend.Api.error(404, "no country " + route.split("/")[3]);
        } else if (route.equals("POST /users")) {
            return create(backend, ex, JsonParser.parseString(body).getAsJsonObject());
        } else if (route.equals("POST /users/engage")) {
            return engage(backend, JsonParser.parseString(body).getAsJsonObject());
        } else if (member != null && route.matches("POST /users/" + member.get("user_id").getAsInt() + "/sites/\\d+/access")) {
            countMail(member, "activation_mails");
            return StandInBackend.Api.json(200, "");
        }
        return null;
    }

    /** The SOAP answer of a sign-up action. */
    static StandInBackend.Api.Reply soap(StandInBackend backend, JsonObject site, String action, Document request) {
        JsonObject signUp = backend.data.getAsJsonObject("sign_up");
        String siteId = site.get("id").getAsString();
        StringBuilder payload = new StringBuilder();
        switch (action) {
            case "GetRequiredClientFields":
                SoapApi.element(payload, "RequiredClientFields", signUp.getAsJsonObject("required_client_fields").get(siteId));
                break;
            case "GetClientReferralTypes":
                SoapApi.element(payload, "ReferralTypes", signUp.getAsJsonObject("referral_types").get(siteId));
                break;
            default:
                if (!countMail(backend.member(String.valueOf(SoapApi.text(request, "UserEmail"))), "password_resets")) {
                    return SoapApi.result(action, "InvalidParameters", 201, "No user " + SoapApi.text(request, "UserEmail"), "");
                }
        }
        return SoapApi.result(action, "Success", 200, "", payload);
    }

    /** Makes the account the sign-up screen sends, and its client at the site of the SiteId header. */
    private static StandInBackend.Api.Reply create(StandInBackend backend, HttpExchange ex, JsonObject user) {
        String email = user.get("username").getAsString();
        if (backend.member(email) != null) {
            return StandInBackend.Api.error(409, "an account holds " + email);
        }
        JsonObject site = backend.site(StandInBackend.Api.siteHeader(ex));
        if (site == null || !user.has("password") || !user.has("firstname") || !user.has("lastname")) {
            return StandInBackend.Api.error(400, "site, password and names are needed");
        }
        JsonObject member = new JsonObject();
        member.addProperty("user_id", backend.nextId());
        member.addProperty("email", email);
        member.add("password", user.get("password"));
        member.add("first_name", user.get("firstname"));
        member.add("last_name", user.get("lastname"));
        member.addProperty("verified", false);
        member.add("sites", new JsonArray());
        JsonObject client = new JsonObject();
        client.add("FirstName", user.get("firstname"));
        client.add("LastName", user.get("lastname"));
        client.addProperty("Email", email);
        client.addProperty("Username", email);
        client.add("Gender", user.get("gender"));
        client.add("Country", user.get("country"));
        member.add("client", client);
        backend.data.getAsJsonArray("members").add(member);
        backend.siteLink(member, site, true);
        return StandInBackend.Api.json(200, member.get("user_id"));
    }

    /** The studio login of that site, name and password (seed "sign_up" studio_logins), or null. */
    static JsonObject studioLogin(StandInBackend backend, String username, String password, String siteId) {
        for (JsonElement e : backend.data.getAsJsonObject("sign_up").getAsJsonArray("studio_logins")) {
            JsonObject login = e.getAsJsonObject();
            if (login.get("site_id").getAsString().equals(siteId) && login.get("username").getAsString().equalsIgnoreCase(username)
                    && login.get("password").getAsString().equals(password)) {
                return login;
            }
        }
        return null;
    }

    /** Makes the studio login of the site token an account, which takes over the login's client. */
    private static StandInBackend.Api.Reply engage(StandInBackend backend, JsonObject engageUser) {
        JsonArray logins = backend.data.getAsJsonObject("sign_up").getAsJsonArray("studio_logins");
        JsonObject login = StandInBackend.find(logins, "site_token", engageUser.get("token").getAsString());
        if (login == null) {
            return StandInBackend.Api.error(401, "no studio login holds that site token");
        }
        String password = engageUser.get("password").getAsString();
        if (password.length() < 8 || !password.matches(".*[0-9].*")) {
            JsonObject error = new JsonObject();
            error.addProperty("ErrorCode", 618);
            error.addProperty("Message", "The account needs a new password.");
            return StandInBackend.Api.json(400, error);
        }
        JsonObject client = login.getAsJsonObject("client");
        JsonObject member = new JsonObject();
        member.addProperty("user_id", backend.nextId());
        member.add("email", client.get("Email"));
        member.addProperty("password", password);
        member.add("first_name", client.get("FirstName"));
        member.add("last_name", client.get("LastName"));
        member.addProperty("verified", true);
        JsonObject link = new JsonObject();
        link.add("site_id", login.get("site_id"));
        link.add("client_id", client.get("ID"));
        member.add("sites", new JsonArray());
        member.getAsJsonArray("sites").add(link);
        member.add("client", client);
        backend.data.getAsJsonArray("members").add(member);
        logins.remove(login);
        return StandInBackend.Api.json(200, ConnectApi.user(member));
    }

    /** Counts a mail sent to the member under that key; false when there is no member. */
    private static boolean countMail(JsonObject member, String key) {
        if (member == null) {
            return false;
        }
        member.addProperty(key, (member.has(key) ? member.get(key).getAsInt() : 0) + 1);
        return true;
    }
}
