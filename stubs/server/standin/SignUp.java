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

    /** Counts a mail sent to the member under that key; false when there is no member. */
    private static boolean countMail(JsonObject member, String key) {
        if (member == null) {
            return false;
        }
        member.addProperty(key, (member.has(key) ? member.get(key).getAsInt() : 0) + 1);
        return true;
    }
}
