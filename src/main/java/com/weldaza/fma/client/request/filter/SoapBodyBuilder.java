/*
 * Builds the request strings of the client API by plain string concatenation. Each nested body
 * class holds one call's parameters in final fields. A matching build overload turns that body
 * into the call's elements, in a fixed order, and passes them to envelope. envelope adds the
 * SourceCredentials from the ApiSession and the SOAP wrapper. All values pass through element and
 * escape. envelope and element are package-private, and BookingBodyBuilder calls them to wrap its
 * own bodies.
 */
package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.session.ApiSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the SOAP 1.1 envelopes of the client API: the operation element (in the API's
 * namespace) holds a Request with the studio's SourceCredentials and the call's own elements.
 */
public class SoapBodyBuilder {

    /**
     * This is the default namespace of the operation element. The unprefixed Request and its
     * children inherit it, and it is also the prefix of the SOAP action strings.
     */
    private static final String NAMESPACE = "http://clients.galrelor.com/api/0_5";

    /**
     * GetClients for the signed-in user.
     */
    public static class GetClientsBody {
        private final boolean isCurrentUser;

        public GetClientsBody(boolean isCurrentUser) {
            this.isCurrentUser = isCurrentUser;
        }
    }

    /**
     * AddOrUpdateClients for one client: its ID (none for a new client) and field values keyed by
     * element name.
     */
    public static class AddOrUpdateClientsBody {
        private final Client client;
        /**
         * The keys become element names as they are, without escaping, so each key must be a valid
         * XML name; only the values are escaped.
         */
        private final Map<String, String> fields;

        public AddOrUpdateClientsBody(Client client, Map<String, String> fields) {
            this.client = client;
            this.fields = fields;
        }
    }

    /**
     * FunctionDataXml: a named data function with its parameters.
     */
    public static class FunctionDataXmlBody {
        private final String functionName;
        /**
         * As with the client fields, names go out unescaped inside ParamName, and values are
         * escaped.
         */
        private final Map<String, String> params;

        public FunctionDataXmlBody(String functionName, Map<String, String> params) {
            this.functionName = functionName;
            this.params = params;
        }
    }

    /**
     * SendUserNewPassword for the account with this email address.
     */
    public static class SendUserNewPasswordBody {
        private final String email;

        public SendUserNewPasswordBody(String email) {
            this.email = email;
        }
    }

    /**
     * GetClientSchedule of one client from the start day to the end day.
     */
    public static class GetClientScheduleBody {
        private final String clientId;
        private final Date startDate;
        private final Date endDate;

        public GetClientScheduleBody(String clientId, Date startDate, Date endDate) {
            this.clientId = clientId;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    /**
     * UpdateClientVisits that signs one visit in.
     */
    public static class SignInVisitBody {
        private final long visitId;

        public SignInVisitBody(long visitId) {
            this.visitId = visitId;
        }
    }

    /**
     * A client's records from the start day to the end day: GetClientVisits (unpaid visits only
     * when asked) and GetClientPurchases.
     */
    public static class ClientRangeBody {
        private final String operation;
        private final String clientId;
        private final Date startDate;
        private final Date endDate;
        /**
         * When this is null, the UnpaidsOnly element is left out; otherwise it is written as true
         * or false.
         */
        private final Boolean unpaidsOnly;

        public ClientRangeBody(String operation, String clientId, Date startDate, Date endDate, Boolean unpaidsOnly) {
            this.operation = operation;
            this.clientId = clientId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.unpaidsOnly = unpaidsOnly;
        }
    }

    /**
     * GetPrograms, all of them or only those bookable online.
     */
    public static class GetProgramsBody {
        private final boolean onlineOnly;

        public GetProgramsBody(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }
    }

    /**
     * GetClientServices of one client for the given programs (and session types, if any) that
     * were bought from the start day to the end day.
     */
    public static class GetClientServicesBody {
        private final String clientId;
        private final Date startDate;
        private final Date endDate;
        /**
         * Either array may be null, and ints then writes nothing for that list. An empty array
         * still writes an empty list element.
         */
        private final int[] programIds;
        private final int[] sessionTypeIds;
        private final boolean showActiveOnly;

        public GetClientServicesBody(String clientId, Date startDate, Date endDate, int[] programIds,
                int[] sessionTypeIds, boolean showActiveOnly) {
            this.clientId = clientId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.programIds = programIds;
            this.sessionTypeIds = sessionTypeIds;
            this.showActiveOnly = showActiveOnly;
        }
    }

    /**
     * GetServices for a class, a session type, a set of service categories or (with the client
     * id) the client's location; unset criteria are left out.
     */
    public static class GetServicesBody {
        /**
         * Every criterion is optional, and a null field writes no element. With all four fields
         * null, the Request holds only the credentials.
         */
        private final Integer classId;
        private final Integer sessionTypeId;
        private final String[] categoryIds;
        private final String clientId;

        public GetServicesBody(Integer classId, Integer sessionTypeId, String[] categoryIds, String clientId) {
            this.classId = classId;
            this.sessionTypeId = sessionTypeId;
            this.categoryIds = categoryIds;
            this.clientId = clientId;
        }
    }

    public static String build(ApiSession session, GetServicesBody body) {
        // When categoryIds is null, categories stays empty and no ServiceCategoryIDs element
        // appears.
        StringBuilder categories = new StringBuilder();
        if (body.categoryIds != null) {
            categories.append("<ServiceCategoryIDs>");
            for (String id : body.categoryIds) {
                // The trim means " 12" becomes <int>12</int>. A null entry throws
                // NullPointerException here.
                categories.append(element("int", id.trim()));
            }
            categories.append("</ServiceCategoryIDs>");
        }
        // The order is always ClassID, SessionTypeIDs, ServiceCategoryIDs, ClientID. With only
        // classId 7 set, the content is just <ClassID>7</ClassID>.
        return envelope("GetServices", session, (body.classId != null ? element("ClassID", String.valueOf(body.classId)) : "")
                + (body.sessionTypeId != null ? ints("SessionTypeIDs", new int[] {body.sessionTypeId}) : "")
                + categories + (body.clientId != null ? element("ClientID", body.clientId) : ""));
    }

    public static String build(ApiSession session, ClientRangeBody body) {
        // Each call makes its own formatter because SimpleDateFormat keeps mutable state. Only the
        // calendar day in the default time zone is sent, and a null date throws when it is
        // formatted.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // ClientID is always written: a null client ID becomes an empty <ClientID></ClientID>
        // because escape maps null to an empty string.
        return envelope(body.operation, session, element("ClientID", body.clientId)
                + element("StartDate", day.format(body.startDate)) + element("EndDate", day.format(body.endDate))
                + (body.unpaidsOnly != null ? element("UnpaidsOnly", String.valueOf(body.unpaidsOnly)) : ""));
    }

    public static String build(ApiSession session, GetProgramsBody body) {
        // OnlineOnly is written as the text true or false.
        return envelope("GetPrograms", session, element("OnlineOnly", String.valueOf(body.onlineOnly)));
    }

    public static String build(ApiSession session, GetClientServicesBody body) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The order is ClientID, ProgramIDs, SessionTypeIDs, StartDate, EndDate, ShowActiveOnly.
        // Both dates are formatted as days and must not be null.
        return envelope("GetClientServices", session, element("ClientID", body.clientId)
                + ints("ProgramIDs", body.programIds) + ints("SessionTypeIDs", body.sessionTypeIds)
                + element("StartDate", day.format(body.startDate)) + element("EndDate", day.format(body.endDate))
                + element("ShowActiveOnly", String.valueOf(body.showActiveOnly)));
    }

    /**
     * A list of int elements; nothing for a null array.
     */
    private static String ints(String name, int[] values) {
        // A null array gives no element at all, while an empty array gives an empty pair such as
        // <ProgramIDs></ProgramIDs>. For example, values {3, 5} give
        // <ProgramIDs><int>3</int><int>5</int></ProgramIDs>.
        if (values == null) {
            return "";
        }
        StringBuilder list = new StringBuilder("<" + name + ">");
        for (int value : values) {
            list.append(element("int", String.valueOf(value)));
        }
        return list.append("</").append(name).append(">").toString();
    }

    public static String build(ApiSession session, GetClientsBody body) {
        // IsCurrentUser is written as the text true or false.
        return envelope("GetClients", session, element("IsCurrentUser", String.valueOf(body.isCurrentUser)));
    }

    public static String build(ApiSession session, AddOrUpdateClientsBody body) {
        StringBuilder client = new StringBuilder();
        // An ID element is written only when there is a client with a non-null ID. A new client,
        // or a null client, is sent without one.
        if (body.client != null && body.client.getId() != null) {
            client.append(element("ID", String.valueOf(body.client.getId())));
        }
        if (body.fields != null) {
            // The map is copied into a TreeMap so the fields go out sorted by name, for example
            // Email before FirstName, whatever order the caller's map has. A null key would throw
            // in TreeMap.
            for (Map.Entry<String, String> field : new TreeMap<>(body.fields).entrySet()) {
                client.append(element(field.getKey(), field.getValue()));
            }
        }
        // Clients always holds exactly one Client, even when that Client has no elements.
        return envelope("AddOrUpdateClients", session, "<Clients><Client>" + client + "</Client></Clients>");
    }

    public static String build(ApiSession session, FunctionDataXmlBody body) {
        StringBuilder params = new StringBuilder();
        if (body.params != null) {
            // Sorted in the same way, so the same map always yields the same parameter order.
            for (Map.Entry<String, String> param : new TreeMap<>(body.params).entrySet()) {
                params.append("<FunctionParam>")
                        .append(element("ParamName", param.getKey()))
                        .append(element("ParamValue", param.getValue()))
                        .append("</FunctionParam>");
            }
        }
        // FunctionParams is written even when there are no parameters. A null function name gives
        // an empty FunctionName element.
        return envelope("FunctionDataXml", session, element("FunctionName", body.functionName)
                + "<FunctionParams>" + params + "</FunctionParams>");
    }

    public static String build(ApiSession session, SendUserNewPasswordBody body) {
        // The address is escaped like any other value, and null gives an empty UserEmail element.
        return envelope("SendUserNewPassword", session, element("UserEmail", body.email));
    }

    public static String build(ApiSession session, GetClientScheduleBody body) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return envelope("GetClientSchedule", session, element("ClientID", body.clientId)
                + element("StartDate", day.format(body.startDate)) + element("EndDate", day.format(body.endDate)));
    }

    public static String build(ApiSession session, SignInVisitBody body) {
        // The request holds one Visit with its ID and SignedIn set to the text true, wrapped in
        // Visits.
        return envelope("UpdateClientVisits", session, "<Visits><Visit>" + element("ID", String.valueOf(body.visitId))
                + element("SignedIn", "true") + "</Visit></Visits>");
    }

    /**
     * An operation whose Request carries only the credentials, such as GetLocations.
     */
    public static String build(ApiSession session, String operation) {
        return envelope(operation, session, "");
    }

    static String envelope(String operation, ApiSession session, String requestContent) {
        // SourceCredentials contains only the SiteIDs list. With no session, or a null site ID, it
        // is written as an empty element.
        StringBuilder credentials = new StringBuilder("<SourceCredentials>");
        if (session != null && session.getSiteid() != null) {
            credentials.append("<SiteIDs>").append(element("int", session.getSiteid())).append("</SiteIDs>");
        }
        credentials.append("</SourceCredentials>");
        // LocationID is placed after SourceCredentials, directly inside Request rather than within
        // the credentials.
        if (session != null && session.getLocationid() != null) {
            credentials.append(element("LocationID", session.getLocationid()));
        }
        // The operation name is inserted unescaped as an element name, so it must be a valid XML
        // name. The credentials come before the call's own content inside Request.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + operation + " xmlns=\"" + NAMESPACE + "\"><Request>"
                + credentials + requestContent
                + "</Request></" + operation + "></soap:Body></soap:Envelope>";
    }

    static String element(String name, String value) {
        // Only the value is escaped, and the name is used as given. A null value gives an empty
        // element; for example, element("ClientID", null) gives <ClientID></ClientID>.
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so that the ampersands of the later entities are not
        // escaped again. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
