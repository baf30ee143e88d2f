/*
 * Reads one Location element from a pull parser into a Location object. Numeric, boolean and
 * decimal children are converted through the base class helpers, and text children are stored as
 * read. The parser must be on the Location start tag on entry and must end on its matching end
 * tag; require checks both and throws otherwise. ScheduleItemParser uses the shared instance for
 * nested locations, and forLocations wraps it in a list parser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

public class LocationParser extends XmlParserBase {
    private static LocationParser INSTANCE = new LocationParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseLocation(parser);
    }

    public static LocationParser getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a new list parser around the same shared instance.
     */
    public static ListParser<Location> forLocations() {
        return new ListParser<Location>(INSTANCE);
    }

    /**
     * Used for both the opening and the closing require check, so a subclass that overrides it
     * changes both.
     */
    protected String getRootTag() {
        return "Location";
    }

    public Location parseLocation(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());
        Location location = new Location();

        // nextTag moves to the next child start tag or to a closing tag. The loop ends at the
        // first end tag, which on well-formed input is the Location end tag, since each branch
        // consumes its child fully.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals("ID")) { // @ID
                location.setId(parseInteger(readText(parser)));
            } else if (name.equals("SiteID")) { // @SiteID
                location.setSiteId(parseInteger(readText(parser)));
            } else if (name.equals("BusinessDescription")) { // @BusinessDescription
                location.setBusinessDescription(readText(parser));
            } else if (name.equals("FacilitySquareFeet")) { // @FacilitySquareFeet
                location.setFacilitySquareFeet(parseInteger(readText(parser)));
            } else if (name.equals("TreatmentRooms")) { // @TreatmentRooms
                location.setTreatmentRooms(parseInteger(readText(parser)));
            } else if (name.equals("HasClasses")) { // @HasClasses
                location.setHasClasses(parseBoolean(readText(parser)));
            } else if (name.equals("Name")) { // @Name
                location.setName(readText(parser));
            } else if (name.equals("Address")) { // @Address
                location.setAddress(readText(parser));
            } else if (name.equals("Address2")) { // @Address2
                location.setAddress2(readText(parser));
            } else if (name.equals("Phone")) { // @Phone
                location.setPhone(readText(parser));
            } else if (name.equals("City")) { // @City
                location.setCity(readText(parser));
            } else if (name.equals("StateProvCode")) { // @StateProvCode
                location.setStateProvCode(readText(parser));
            } else if (name.equals("PostalCode")) { // @PostalCode
                location.setPostalCode(readText(parser));
            } else if (name.equals("Latitude")) { // @Latitude
                // Latitude and Longitude go through parseDouble; every other numeric child here is
                // parsed as an integer.
                location.setLatitude(parseDouble(readText(parser)));
            } else if (name.equals("Longitude")) { // @Longitude
                location.setLongitude(parseDouble(readText(parser)));
            } else if (name.equals("Description")) { // @Description
                location.setDescription(readText(parser));
            } else {
                // skipElement must consume the whole unknown element, or the next nextTag would
                // land inside it.
                skipElement(parser);
            }
        }

        // Throws if the loop stopped on any end tag other than Location.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return location;
    }
}
