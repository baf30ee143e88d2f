/*
 * Stand-in backend (test only): the SOAP/XML API, POST /0_5/*.asmx dispatched on the SOAPAction
 * header. Answers are SOAP 1.1 envelopes whose {Action}Result holds Status, ErrorCode and Message
 * and then the payload as the app's client/parse/* parsers read it; FunctionDataXml answers rows
 * under Results. The site is the request's SourceCredentials SiteIDs (or SiteID) value, else a "SiteId" header.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
        JsonObject site = backend.site(siteId(ex, request));
        if (site == null) {
            return fault("Unknown site " + siteId(ex, request));
        }

        StringBuilder payload = new StringBuilder();
        switch (action) {
            case "GetLocations":
                list(payload, "Locations", "Location", locations(site));
                break;
            case "FunctionDataXml":
                JsonArray rows = functionData(site, text(request, "FunctionName"));
                if (rows == null) {
                    return fault("Unknown function " + text(request, "FunctionName"));
                }
                list(payload, "Results", "Row", rows);
                break;
            case "GetClients":
                list(payload, "Clients", "Client", clients(ex, request, site));
                break;
            default:
                return fault("Unknown action " + action);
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
     * The clients asked for by ClientIDs or SearchText (e-mail or name), else the signed-in
     * member's client at the site; with "AddUser: true" a member new to the site becomes its client.
     */
    private JsonArray clients(HttpExchange ex, Document request, JsonObject site) {
        JsonArray found = new JsonArray();
        String siteId = site.get("id").getAsString();
        Set<String> ids = new HashSet<>();
        NodeList idLists = request.getElementsByTagNameNS("*", "ClientIDs");
        if (idLists.getLength() > 0) {
            NodeList idNodes = ((Element) idLists.item(0)).getElementsByTagNameNS("*", "string");
            for (int i = 0; i < idNodes.getLength(); i++) {
                ids.add(idNodes.item(i).getTextContent().trim());
            }
        }
        String search = text(request, "SearchText");
        StandInBackend.Grant grant = backend.bearer(ex);
        for (JsonElement e : backend.data.getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject();
            JsonObject link = StandInBackend.find(member.getAsJsonArray("sites"), "site_id", siteId);
            boolean wanted;
            if (!ids.isEmpty()) {
                wanted = link != null && ids.contains(link.get("client_id").getAsString());
            } else if (search != null && !search.isEmpty()) {
                JsonObject c = member.getAsJsonObject("client");
                wanted = link != null && (member.get("email").getAsString().equalsIgnoreCase(search)
                        || (c.get("FirstName").getAsString() + " " + c.get("LastName").getAsString())
                                .toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US)));
            } else {
                wanted = grant != null && grant.userId != null && grant.userId == member.get("user_id").getAsInt();
                if (wanted && link == null && "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("AddUser"))) {
                    link = new JsonObject();
                    link.add("site_id", site.get("id"));
                    link.addProperty("client_id", String.valueOf(100000 + backend.nextId()));
                    member.getAsJsonArray("sites").add(link);
                }
                wanted = wanted && link != null;
            }
            if (wanted) {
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
        }
        return found;
    }

    /**
     * The rows of a FunctionDataXml function, picked by what its name says it reads: the location
     * settings, the client-mode tabs or the billing-info-required alerts; null for another name.
     */
    private static JsonArray functionData(JsonObject site, String function) {
        String name = function == null ? "" : function.toLowerCase(Locale.US);
        if (name.contains("billing")) {
            return site.getAsJsonArray("billing_alerts");
        } else if (name.contains("setting")) {
            JsonArray rows = new JsonArray();
            rows.add(site.getAsJsonObject("location_settings"));
            return rows;
        } else if (name.contains("tab")) {
            return site.getAsJsonArray("tabs");
        }
        return null;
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

    private static int siteId(HttpExchange ex, Document doc) {
        NodeList ids = doc.getElementsByTagNameNS("*", "SiteIDs");
        String id = ids.getLength() > 0 ? ((Element) ids.item(0)).getElementsByTagNameNS("*", "int").item(0).getTextContent()
                : text(doc, "SiteID");
        return id == null || id.trim().isEmpty() ? siteHeader(ex) : Integer.parseInt(id.trim());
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
