/*
 * Stand-in backend (test only): the member's account on the SOAP client and site services, from
 * seed.json "account" and the shared "visits":
 *   GetClientVisits     the client's visits whose start day lies in StartDate..EndDate (only those
 *                       flagged unpaid when UnpaidsOnly is true)
 *   GetPrograms         the site's programs
 *   GetClientServices   the client's services (passes with their remaining visits) of ProgramIDs
 *   GetClientPurchases  the client's purchases whose sale day lies in StartDate..EndDate
 *   AddOrUpdateClients  writes the given fields into the member's client record and answers it
 * Dates of the seed are day offsets from today; answers are written as the app's parsers read
 * them (client/parse/VisitParser, ProgramListParser, ClientServiceParser, SaleItemParser,
 * ClientParser).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SoapAccount {

    private SoapAccount() {
    }

    static StandInBackend.Api.Reply answer(StandInBackend backend, HttpExchange ex, JsonObject site, String action,
            Document request) {
        JsonObject account = backend.data.getAsJsonObject("account");
        StringBuilder payload = new StringBuilder();
        switch (action) {
            case "GetClientVisits":
                SoapApi.list(payload, "Visits", "Visit", visits(backend, site, request));
                break;
            case "GetPrograms":
                SoapApi.list(payload, "Programs", "Program", site.getAsJsonArray("programs"));
                break;
            case "GetClientServices":
                SoapApi.list(payload, "ClientServices", "ClientService", services(account, request));
                break;
            case "GetClientPurchases":
                SoapApi.list(payload, "Purchases", "SaleItem", purchases(account, request));
                break;
            case "AddOrUpdateClients":
                JsonObject client = updateClient(backend, ex, site, request);
                if (client == null) {
                    return SoapApi.result(action, "InvalidParameters", 201, "No client to update", "");
                }
                JsonArray clients = new JsonArray();
                clients.add(client);
                SoapApi.list(payload, "Clients", "Client", clients);
                break;
            default:
                return SoapApi.fault("Unknown action " + action);
        }
        return SoapApi.result(action, "Success", 200, "", payload);
    }

    /** The client's visits of the day range; the schedule call's visits, so bookings show too. */
    private static JsonArray visits(StandInBackend backend, JsonObject site, Document request) {
        boolean unpaidsOnly = "true".equalsIgnoreCase(SoapApi.text(request, "UnpaidsOnly"));
        JsonArray found = new JsonArray();
        for (JsonElement e : SoapVisits.schedule(backend, site, request)) {
            JsonObject visit = e.getAsJsonObject();
            JsonObject seeded = StandInBackend.find(SoapVisits.visits(backend), "ID", visit.get("ID").getAsString());
            if (!unpaidsOnly || (seeded.has("unpaid") && seeded.get("unpaid").getAsBoolean())) {
                found.add(visit);
            }
        }
        return found;
    }

    /** The client's services of the asked programs, with their dates fixed from today. */
    private static JsonArray services(JsonObject account, Document request) {
        Set<String> programs = new HashSet<>();
        NodeList ids = request.getElementsByTagNameNS("*", "ProgramIDs");
        if (ids.getLength() > 0) {
            NodeList ints = ((Element) ids.item(0)).getElementsByTagNameNS("*", "int");
            for (int i = 0; i < ints.getLength(); i++) {
                programs.add(ints.item(i).getTextContent().trim());
            }
        }
        String clientId = SoapApi.text(request, "ClientID");
        JsonArray found = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("client_services")) {
            JsonObject service = e.getAsJsonObject();
            if (service.get("client_id").getAsString().equals(clientId)
                    && programs.contains(service.get("program_id").getAsString())) {
                JsonObject out = new JsonObject();
                for (String key : new String[] {"Name", "Count", "Remaining", "Current"}) {
                    out.add(key, service.get(key));
                }
                out.addProperty("PaymentDate", day(service.get("paid_days_ago").getAsInt() * -1));
                out.addProperty("ActiveDate", day(service.get("paid_days_ago").getAsInt() * -1));
                out.addProperty("ExpirationDate", day(service.get("expires_in_days").getAsInt()));
                found.add(out);
            }
        }
        return found;
    }

    /** The client's purchases whose sale day lies in the asked range. */
    private static JsonArray purchases(JsonObject account, Document request) {
        String clientId = SoapApi.text(request, "ClientID");
        String from = SoapApi.text(request, "StartDate");
        String to = SoapApi.text(request, "EndDate");
        JsonArray found = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("purchases")) {
            JsonObject purchase = e.getAsJsonObject();
            String saleDate = day(-purchase.get("days_ago").getAsInt());
            if (purchase.get("client_id").getAsString().equals(clientId)
                    && saleDate.substring(0, 10).compareTo(from) >= 0 && saleDate.substring(0, 10).compareTo(to) <= 0) {
                JsonObject item = new JsonObject();
                JsonObject sale = new JsonObject();
                sale.addProperty("SaleDate", saleDate);
                item.add("Sale", sale);
                item.add("Description", purchase.get("Description"));
                item.add("AmountPaid", purchase.get("AmountPaid"));
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Writes the request's Client fields into the signed-in member's client record (the ID names
     * the client; the member's own ID stays) and answers the record as GetClients does.
     */
    private static JsonObject updateClient(StandInBackend backend, HttpExchange ex, JsonObject site, Document request) {
        StandInBackend.Grant grant = backend.bearer(ex);
        JsonObject member = grant != null && grant.userId != null ? backend.memberById(grant.userId) : null;
        JsonObject link = member != null ? backend.siteLink(member, site, false) : null;
        NodeList clients = request.getElementsByTagNameNS("*", "Client");
        if (link == null || clients.getLength() == 0) {
            return null;
        }
        JsonObject client = member.getAsJsonObject("client");
        NodeList fields = clients.item(0).getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            Node field = fields.item(i);
            if (field.getNodeType() == Node.ELEMENT_NODE && !"ID".equals(field.getLocalName())) {
                String value = field.getTextContent().trim();
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    client.addProperty(field.getLocalName(), Boolean.parseBoolean(value));
                } else {
                    client.addProperty(field.getLocalName(), value);
                }
            }
        }
        JsonObject answer = client.deepCopy();
        answer.add("ID", link.get("client_id"));
        return answer;
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(calendar.getTime());
    }
}
