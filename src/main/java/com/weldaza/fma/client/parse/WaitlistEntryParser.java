/*
 * Reads one Row element describing a waitlist entry into a WaitlistEntry. Children are matched by
 * exact name and either converted to long, integer, date or boolean through the base class helpers
 * or stored as text, and unknown children are skipped. The cursor must start on the Row start tag
 * and must finish on the matching Row end tag. forWaitlistEntries wraps the shared instance in a
 * list parser for results with several rows.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

public class WaitlistEntryParser extends XmlParserBase {
    private static WaitlistEntryParser INSTANCE = new WaitlistEntryParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseWaitlistEntry(parser);
    }

    public static ListParser<WaitlistEntry> forWaitlistEntries() {
        return new ListParser<WaitlistEntry>(INSTANCE);
    }

    /**
     * LocationSettingsParser uses the same tag for its rows, so the choice of parser, not the tag,
     * decides how a Row is read.
     */
    protected String getRootTag() {
        return "Row";
    }

    public WaitlistEntry parseWaitlistEntry(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        WaitlistEntry entry = new WaitlistEntry();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals("ID")) { // @ID
                // The entry ID is the only child parsed as a long; Position and the class,
                // schedule, description, session type, trainer and location IDs are integers.
                entry.setID(this.parseLong(readText(parser)));
            } else if (name.equals("Position")) { // @Position
                entry.setPosition(this.parseInteger(readText(parser)));
            } else if (name.equals("ClassID")) { // @ClassID
                entry.setClassID(this.parseInteger(readText(parser)));
            } else if (name.equals("ClientID")) { // @ClientID
                // ClientID and RSSID stay as text, unlike the numeric IDs around them.
                entry.setClientID(readText(parser));
            } else if (name.equals("RSSID")) { // @RSSID
                entry.setRSSID(readText(parser));
            } else if (name.equals("FirstName")) { // @FirstName
                entry.setFirstName(readText(parser));
            } else if (name.equals("LastName")) { // @LastName
                entry.setLastName(readText(parser));
            } else if (name.equals("ClassScheduleID")) { // @ClassScheduleID
                entry.setClassScheduleID(this.parseInteger(readText(parser)));
            } else if (name.equals("ClassDescriptionID")) { // @ClassDescriptionID
                entry.setClassDescriptionID(this.parseInteger(readText(parser)));
            } else if (name.equals("ClassName")) { // @ClassName
                entry.setClassName(readText(parser));
            } else if (name.equals("ClassDescription")) { // @ClassDescription
                entry.setClassDescription(readText(parser));
            } else if (name.equals("SessionTypeID")) { // @SessionTypeID
                entry.setSessionTypeID(this.parseInteger(readText(parser)));
            } else if (name.equals("ClassDate")) { // @ClassDate
                // ClassDate, StartTime and EndTime all go through parseDate, as do StartDateTime
                // and EndDateTime, and each is stored in its own field.
                entry.setClassDate(this.parseDate(readText(parser)));
            } else if (name.equals("StartTime")) { // @StartTime
                entry.setStartTime(this.parseDate(readText(parser)));
            } else if (name.equals("EndTime")) { // @EndTime
                entry.setEndTime(this.parseDate(readText(parser)));
            } else if (name.equals("StartDateTime")) { // @StartDateTime
                entry.setStartDateTime(this.parseDate(readText(parser)));
            } else if (name.equals("EndDateTime")) { // @EndDateTime
                entry.setEndDateTime(this.parseDate(readText(parser)));
            } else if (name.equals("TrainerID")) { // @TrainerID
                entry.setTrainerID(this.parseInteger(readText(parser)));
            } else if (name.equals("TrFirstName")) { // @TrFirstName
                entry.setTrFirstName(readText(parser));
            } else if (name.equals("TrLastName")) { // @TrLastName
                entry.setTrLastName(readText(parser));
            } else if (name.equals("Bio")) { // @Bio
                entry.setBio(readText(parser));
            } else if (name.equals("EnrollmentDateForward")) { // @EnrollmentDateForward
                entry.setEnrollmentDateForward(this.parseDate(readText(parser)));
            } else if (name.equals("RequestDateTime")) { // @RequestDateTime
                // RequestDateTime is kept as raw text, unlike every other time field here, which
                // goes through parseDate.
                entry.setRequestDateTime(readText(parser));
            } else if (name.equals("Web")) { // @Web
                entry.setWeb(readText(parser));
            } else if (name.equals("LocationID")) { // @LocationID
                entry.setLocationID(this.parseInteger(readText(parser)));
            } else if (name.equals("LocationName")) { // @LocationName
                entry.setLocationName(readText(parser));
            } else if (name.equals("Confirmed")) { // @Confirmed
                // Confirmed is the only child converted with parseBoolean.
                entry.setConfirmed(this.parseBoolean(readText(parser)));
            } else {
                // skipElement must consume the whole unknown child so that the next nextTag
                // reaches its sibling or the Row end tag.
                this.skipElement(parser);
            }
        }

        // Throws if the loop stopped on an end tag other than Row.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());

        return entry;
    }
}
