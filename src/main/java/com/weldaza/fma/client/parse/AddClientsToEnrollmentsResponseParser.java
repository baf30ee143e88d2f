/*
 * Parses an AddClientsToEnrollmentsResult element into an AddClientsToEnrollmentsResponse.
 * createResponse supplies the concrete response object, and parseElement casts the response it
 * receives back to that type, so the two methods must change together.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToEnrollmentsResponseParser extends ParserFactory {
    /**
     * One shared instance, built when the class loads; getInstance always returns this object.
     */
    private static AddClientsToEnrollmentsResponseParser INSTANCE = new AddClientsToEnrollmentsResponseParser();

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return parseEnrollmentsField(name, (AddClientsToEnrollmentsResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static AddClientsToEnrollmentsResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public String getResultElementName() {
        return "AddClientsToEnrollmentsResult";
    }

    protected AddClientsToEnrollmentsResponse newResponse() {
        return new AddClientsToEnrollmentsResponse();
    }

    protected boolean parseEnrollmentsField(String name, AddClientsToEnrollmentsResponse response,
            XmlPullParser parser) throws Exception {
        boolean result = false;

        if (name.equals("Enrollments")) {
            // The Enrollments element is read as a list of class schedules by a new list parser
            // from ClassScheduleParser, and the whole list is stored, even when it is empty.
            response.setEnrollments(ClassScheduleParser.forClassSchedules().parseList(parser));
            result = true;
        }
        // Any other element name returns false without reading from the parser.
        return result;
    }
}
