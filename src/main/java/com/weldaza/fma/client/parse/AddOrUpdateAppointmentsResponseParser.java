/*
 * Parses an AddOrUpdateAppointmentsResult element into an AddOrUpdateAppointmentsResponse that
 * holds a single appointment. createResponse supplies the concrete type that parseElement later
 * casts to. The Appointments element is parsed as a full list by AppointmentParser and then cut
 * down to its first entry.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class AddOrUpdateAppointmentsResponseParser extends ParserFactory {
    private static AddOrUpdateAppointmentsResponseParser INSTANCE = new AddOrUpdateAppointmentsResponseParser();

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return parseAppointmentsField(name, (AddOrUpdateAppointmentsResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static AddOrUpdateAppointmentsResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public String getResultElementName() {
        return "AddOrUpdateAppointmentsResult";
    }

    protected AddOrUpdateAppointmentsResponse newResponse() {
        return new AddOrUpdateAppointmentsResponse();
    }

    /**
     * Returns true only for the Appointments element. Any other name returns false and leaves the
     * parser where it was.
     */
    protected boolean parseAppointmentsField(String name, AddOrUpdateAppointmentsResponse response,
            XmlPullParser parser) throws Exception {
        boolean result = false;

        if (name.equals("Appointments")) {
            // Only element 0 is stored; an empty Appointments list stores null.
            response.setAppointment(firstOrNull(AppointmentParser.forAppointments().parseList(parser)));
            result = true;
        }
        return result;
    }

    /**
     * Example: a list of three appointments yields the first one. An empty list yields null
     * instead of letting get(0) throw.
     */
    private static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
