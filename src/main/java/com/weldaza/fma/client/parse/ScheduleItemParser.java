/*
 * Reads one ScheduleItem element into a ScheduleItem. The nested Staff, SessionType and Location
 * elements are handed to the shared instances of their own parsers, and the three date-time
 * children are converted with parseDate. Each nested parser is called while the cursor sits on the
 * nested start tag. SessionTypeParser and LocationParser each require their own end tag before
 * returning, which lets this loop carry on with nextTag.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

public class ScheduleItemParser extends XmlParserBase {
    private static final String TAG = ScheduleItemParser.class.getSimpleName();
    private static ScheduleItemParser INSTANCE = new ScheduleItemParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseScheduleItem(parser);
    }

    public static ListParser<ScheduleItem> forScheduleItems() {
        return new ListParser<ScheduleItem>(INSTANCE);
    }

    public ScheduleItem parseScheduleItem(XmlPullParser parser) throws Exception {
        // Throws unless the cursor is on a ScheduleItem start tag.
        parser.require(XmlPullParser.START_TAG, null, "ScheduleItem");
        ScheduleItem scheduleItem = new ScheduleItem();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals("ID")) {
                scheduleItem.setId(parseInteger(readText(parser)));
            } else if (name.equals("Staff")) {
                // StaffParser receives the cursor on the Staff start tag and must leave it on the
                // Staff end tag, so the next nextTag finds a sibling.
                scheduleItem.setStaff(StaffParser.getInstance().parseStaff(parser));
            } else if (name.equals("SessionType")) {
                scheduleItem.setSessionType(SessionTypeParser.getInstance().parseSessionType(parser));
            } else if (name.equals("StartDateTime")) {
                scheduleItem.setStartDateTime(parseDate(readText(parser)));
            } else if (name.equals("EndDateTime")) {
                scheduleItem.setEndDateTime(parseDate(readText(parser)));
            } else if (name.equals("BookableEndDateTime")) {
                scheduleItem.setBookableEndDateTime(parseDate(readText(parser)));
            } else if (name.equals("Location")) {
                scheduleItem.setLocation(LocationParser.getInstance().parseLocation(parser));
            } else {
                // skipElement must consume the whole unknown child so the loop resumes at the next
                // sibling.
                skipElement(parser);
            }
        }

        return scheduleItem;
    }
}
