/*
 * Stand-in backend (test only): the SOAP/XML API, POST /0_5/*.asmx dispatched on the SOAPAction
 * header. Answers are SOAP 1.1 envelopes whose {Action}Result holds Status, ErrorCode and Message
 * and then the payload as the app's client/parse/* parsers read it; FunctionDataXml answers rows
 * under Results. The site is the first SiteIDs value of the request's SourceCredentials.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SoapApi extends StandInBackend.Api {

    static final String NS = "http://clients.galrelor.com/api/0_5";

    SoapApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
        if (!method.equals("POST") || !path.endsWith(".asmx") || soapAction == null) {
            return super.answer(ex, method, path, body);
        }
        String action = soapAction.replace("\"", "");
        action = action.substring(action.lastIndexOf('/') + 1);
        Document request = parse(body);
        JsonObject site = backend.site(siteId(request));
        if (site == null) {
            return fault("Unknown site " + siteId(request));
        }

        StringBuilder payload = new StringBuilder();
        switch (action) {
            case "GetLocations":
                list(payload, "Locations", "Location", locations(site));
                break;
            case "FunctionDataXml":
                JsonArray rows = "GetSessionTypes".equals(text(request, "FunctionName"))
                        ? SoapBooking.sessionTypes(backend, request)
                        : "GetWaitlistEntries".equals(text(request, "FunctionName"))
                        ? SoapClasses.waitlistEntries(backend, site, text(request, "ParamValue"))
                        : functionData(site, text(request, "FunctionName"));
                if (rows == null) {
                    return fault("Unknown function " + text(request, "FunctionName"));
                }
                list(payload, "Results", "Row", rows);
                break;
            case "GetClients":
                list(payload, "Clients", "Client", clients(ex, site));
                break;
            case "GetClientSchedule":
                list(payload, "Visits", "Visit", SoapVisits.schedule(backend, site, request));
                break;
            case "UpdateClientVisits":
                JsonArray visits = SoapVisits.signIn(backend, site, request);
                if (visits == null) {
                    return result(action, "InvalidParameters", 201, "No visit " + text(request, "ID"), "");
                }
                list(payload, "Visits", "Visit", visits);
                break;
            case "GetServices":
                list(payload, "Services", "Service", SoapServices.services(backend, site, request));
                break;
            case "GetClientVisits":
            case "GetPrograms":
            case "GetClientServices":
            case "GetClientPurchases":
            case "AddOrUpdateClients":
                return SoapAccount.answer(backend, ex, site, action, request);
            case "GetClassSchedules":
            case "AddClientsToClasses":
                return SoapClasses.answer(backend, site, action, request);
            case "GetRequiredClientFields":
            case "GetClientReferralTypes":
            case "SendUserNewPassword":
                return SignUp.soap(backend, site, action, request);
            default:
                Reply booking = SoapBooking.answer(backend, ex, site, action, request);
                return booking != null ? booking : fault("Unknown action " + action);
        }
        return result(action, "Success", 200, "", payload);
    }

    /** The locations of a site, each with its SiteID. */
    private static JsonArray locations(JsonObject site) {
        JsonArray locations = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject().deepCopy();
            location.add("SiteID", site.get("id"));
            locations.add(location);
        }
        return locations;
    }

    /**
     * The signed-in member's client at the site (GetClients for the current user: the session's
     * Bearer token names the member); with "AddUser: true" a member new to the site becomes its
     * client.
     */
    private JsonArray clients(HttpExchange ex, JsonObject site) {
        JsonArray found = new JsonArray();
        StandInBackend.Grant grant = backend.bearer(ex);
        JsonObject member = grant != null && grant.userId != null ? backend.memberById(grant.userId) : null;
        if (member == null) {
            return found;
        }
        JsonObject link = backend.siteLink(member, site, "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("AddUser")));
        if (link != null) {
            JsonObject client = member.getAsJsonObject("client").deepCopy();
            client.add("ID", link.get("client_id"));
            if (link.has("home_location")) {
                JsonObject home = StandInBackend.find(site.getAsJsonArray("locations"), "ID",
                        link.get("home_location").getAsString());
                JsonObject homeLocation = new JsonObject();
                homeLocation.add("ID", home.get("ID"));
                homeLocation.add("Name", home.get("Name"));
                client.add("HomeLocation", homeLocation);
            }
            found.add(client);
        }
        return found;
    }

    /**
     * The rows of a FunctionDataXml function (the names the app's mbo requests call), or null.
     */
    private static JsonArray functionData(JsonObject site, String function) {
        switch (String.valueOf(function)) {
            case "GetLocationMBOSettings":
                JsonArray rows = new JsonArray();
                rows.add(site.getAsJsonObject("location_settings"));
                return rows;
            case "GetClientModeTabs":
                return site.getAsJsonArray("tabs");
            case "GetStudioBillingInfoRequired":
                return site.getAsJsonArray("billing_alerts");
            default:
                return null;
        }
    }

    // ---- request reading ----

    private static Document parse(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
    }

    /** The text of the first element of that local name, or null. */
    static String text(Document doc, String localName) {
        NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    /** The first SiteIDs int of the SourceCredentials, or 0. */
    private static int siteId(Document doc) {
        NodeList ids = doc.getElementsByTagNameNS("*", "SiteIDs");
        return ids.getLength() > 0
                ? Integer.parseInt(((Element) ids.item(0)).getElementsByTagNameNS("*", "int").item(0).getTextContent().trim())
                : 0;
    }

    // ---- answer writing ----

    static Reply result(String action, String status, int code, String message, CharSequence payload) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(action).append("Response xmlns=\"").append(NS).append("\">")
                .append('<').append(action).append("Result>");
        element(xml, "Status", status);
        element(xml, "ErrorCode", String.valueOf(code));
        element(xml, "Message", message);
        xml.append(payload)
                .append("</").append(action).append("Result>")
                .append("</").append(action).append("Response></soap:Body></soap:Envelope>");
        return new Reply(200, "text/xml; charset=utf-8", xml.toString());
    }

    static Reply fault(String message) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>")
                .append("<faultcode>soap:Client</faultcode>");
        element(xml, "faultstring", message);
        xml.append("</soap:Fault></soap:Body></soap:Envelope>");
        return new Reply(500, "text/xml; charset=utf-8", xml.toString());
    }

    /** A list element holding one item element per array entry. */
    static void list(StringBuilder xml, String tag, String itemTag, JsonArray items) {
        xml.append('<').append(tag).append('>');
        for (JsonElement item : items) {
            element(xml, itemTag, item);
        }
        xml.append("</").append(tag).append('>');
    }

    /** An object becomes child elements, an array of plain values "string" items, null an empty element. */
    static void element(StringBuilder xml, String tag, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            xml.append('<').append(tag).append("/>");
        } else if (value.isJsonObject()) {
            xml.append('<').append(tag).append('>');
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                element(xml, e.getKey(), e.getValue());
            }
            xml.append("</").append(tag).append('>');
        } else if (value.isJsonArray()) {
            list(xml, tag, "string", value.getAsJsonArray());
        } else {
            element(xml, tag, value.getAsString());
        }
    }

    static void element(StringBuilder xml, String tag, String text) {
        if (text == null || text.isEmpty()) {
            xml.append('<').append(tag).append("/>");
            return;
        }
        xml.append('<').append(tag).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(tag).append('>');
    }
}
