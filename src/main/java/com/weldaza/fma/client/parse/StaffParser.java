/*
 * Reads one Staff element into a Staff, with the ID as a long and the name as text, and skips
 * other children. The shared instance serves as a list item parser and, through parseStaff,
 * handles Staff elements nested in other items such as visits.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "Staff" element into a Staff; also used for Staff elements nested in other items.
 */
public class StaffParser extends XmlParserBase<Staff> {
    private static StaffParser INSTANCE = new StaffParser();

    @Override
    public Staff parse(XmlPullParser parser) throws Exception {
        return parseStaff(parser);
    }

    public static StaffParser getInstance() {
        return INSTANCE;
    }

    public Staff parseStaff(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Staff");
        Staff staff = new Staff();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) {
                // The ID is read as a long here, while Program and Resource IDs are read as
                // integers.
                staff.setId(parseLong(readText(parser)));
            } else if (name.equals("Name")) {
                staff.setName(readText(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Staff");
        return staff;
    }
}
