/*
 * Parses an UpdateClientVisitsResult element into an UpdateClientVisitsResponse, where the list of
 * visits is the only field filled here. parseElement casts the response it is given to the type
 * that createResponse builds, so the two methods must change together.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.UpdateClientVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class UpdateClientVisitsResponseParser extends ParserFactory {
    private static UpdateClientVisitsResponseParser INSTANCE = new UpdateClientVisitsResponseParser();

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return parseVisitsField(name, (UpdateClientVisitsResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static UpdateClientVisitsResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public String getResultElementName() {
        return "UpdateClientVisitsResult";
    }

    protected UpdateClientVisitsResponse newResponse() {
        return new UpdateClientVisitsResponse();
    }

    protected boolean parseVisitsField(String name, UpdateClientVisitsResponse response,
            XmlPullParser parser) throws Exception {
        boolean result = false;

        if (name.equals("Visits")) {
            // The whole Visits list is stored as returned by a new list parser from VisitParser.
            // For any other name the method returns false without reading.
            response.setVisits(VisitParser.forVisits().parseList(parser));
            result = true;
        }
        return result;
    }
}
