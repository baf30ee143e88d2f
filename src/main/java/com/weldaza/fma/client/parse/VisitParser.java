/*
 * Reads one Visit element into a Visit. Plain fields become longs, integers, dates, booleans or
 * text. The nested Staff, Location and Client elements go to the shared parsers for those types,
 * and each reads up to its own end tag before this loop resumes. forVisits wraps the shared
 * instance in a ListParser for a list of visits.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "Visit" element: a booking of a class (ClassID) or an appointment (AppointmentID).
 */
public class VisitParser extends XmlParserBase<Visit> {
    private static VisitParser INSTANCE = new VisitParser();

    public static VisitParser getInstance() {
        return INSTANCE;
    }

    public static ListParser<Visit> forVisits() {
        return new ListParser<Visit>(INSTANCE);
    }

    @Override
    public Visit parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Visit");
        Visit visit = new Visit();

        // A class visit carries ClassID and an appointment visit carries AppointmentID; when a
        // child is absent, this loop never sets that field.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) {
                visit.setId(parseLong(readText(parser)));
            } else if (name.equals("ClassID")) {
                visit.setClassID(parseInteger(readText(parser)));
            } else if (name.equals("AppointmentID")) {
                visit.setAppointmentID(parseLong(readText(parser)));
            } else if (name.equals("StartDateTime")) {
                visit.setStartDateTime(parseDate(readText(parser)));
            } else if (name.equals("EndDateTime")) {
                visit.setEndDateTime(parseDate(readText(parser)));
            } else if (name.equals("Name")) {
                visit.setName(readText(parser));
            } else if (name.equals("Staff")) {
                // The nested parser is called while the parser sits on the Staff START_TAG that
                // nextTag just reached, which is the position its contract requires.
                visit.setStaff(StaffParser.getInstance().parseStaff(parser));
            } else if (name.equals("Location")) {
                visit.setLocation(LocationParser.getInstance().parseLocation(parser));
            } else if (name.equals("Client")) {
                visit.setClient(ClientParser.getInstance().parseClient(parser));
            } else if (name.equals("SignedIn")) {
                visit.setSignedIn(parseBoolean(readText(parser)));
            } else if (name.equals("LateCancelled")) {
                visit.setLateCancelled(parseBoolean(readText(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Visit");
        return visit;
    }
}
