/*
 * Reads one Class element from an XmlPullParser on its start tag into a ClassData, dispatching
 * each child by name: counts and ids through parseInteger, flags through parseBoolean, times
 * through parseDate, visits and clients through list parsers, and location, description and staff
 * through their element parsers; unknown children are skipped. getInstance gives the shared parser
 * and forClassData a ListParser over it, which ClassScheduleParser uses for a schedule's Classes.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "Class" element, one dated occurrence of a class, with its visits, clients, location,
 * description and staff.
 */
public class ClassDataParser extends XmlParserBase<ClassData> {
    /**
     * Shared by getInstance and every ListParser from forClassData; the class holds no other
     * fields.
     */
    private static ClassDataParser INSTANCE = new ClassDataParser();

    public static ClassDataParser getInstance() {
        return INSTANCE;
    }

    public static ListParser<ClassData> forClassData() {
        // Returns a new ListParser on each call, all wrapping the same INSTANCE.
        return new ListParser<ClassData>(INSTANCE);
    }

    @Override
    public ClassData parse(XmlPullParser parser) throws Exception {
        // Throws unless the parser sits on a Class start tag.
        parser.require(XmlPullParser.START_TAG, null, "Class");
        ClassData classData = new ClassData();

        // The loop ends when nextTag meets Class's end tag; each handler must consume its child
        // through the child's end tag, or the next nextTag lands inside it.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ClassScheduleID")) {
                classData.setClassScheduleId(parseInteger(readText(parser)));
            } else if (name.equals("Messages")) {
                classData.setMessages(readStringList(parser, "string"));
            } else if (name.equals("Visits")) {
                // Visits and Clients are handed whole to list parsers from VisitParser and
                // ClientParser, while Messages reads its string children with readStringList.
                classData.setVisits(VisitParser.forVisits().parseList(parser));
            } else if (name.equals("Clients")) {
                classData.setClients(ClientParser.createListParser().parseList(parser));
            } else if (name.equals("Location")) {
                classData.setLocation(LocationParser.getInstance().parseLocation(parser));
            } else if (name.equals("MaxCapacity")) {
                // Capacity and booking counts are stored as parsed, each through parseInteger; no
                // count is computed from them here.
                classData.setMaxCapacity(parseInteger(readText(parser)));
            } else if (name.equals("WebCapacity")) {
                classData.setWebCapacity(parseInteger(readText(parser)));
            } else if (name.equals("TotalBooked")) {
                classData.setTotalBooked(parseInteger(readText(parser)));
            } else if (name.equals("TotalBookedWaitlist")) {
                classData.setTotalBookedWaitlist(parseInteger(readText(parser)));
            } else if (name.equals("WebBooked")) {
                classData.setWebBooked(parseInteger(readText(parser)));
            } else if (name.equals("SemesterID")) {
                classData.setSemesterId(parseInteger(readText(parser)));
            } else if (name.equals("IsCanceled")) {
                classData.setIsCanceled(parseBoolean(readText(parser)));
            } else if (name.equals("Action")) {
                classData.setAction(readText(parser));
            } else if (name.equals("ID")) {
                classData.setId(parseInteger(readText(parser)));
            } else if (name.equals("IsAvailable")) {
                classData.setIsAvailable(parseBoolean(readText(parser)));
            } else if (name.equals("IsWaitlistAvailable")) {
                classData.setIsWaitlistAvailable(parseBoolean(readText(parser)));
            } else if (name.equals("Active")) {
                classData.setActive(parseBoolean(readText(parser)));
            } else if (name.equals("IsEnrolled")) {
                classData.setIsEnrolled(parseBoolean(readText(parser)));
            } else if (name.equals("HideCancel")) {
                classData.setHideCancel(parseBoolean(readText(parser)));
            } else if (name.equals("Substitute")) {
                classData.setSubstitute(parseBoolean(readText(parser)));
            } else if (name.equals("StartDateTime")) {
                classData.setStartDateTime(parseDate(readText(parser)));
            } else if (name.equals("EndDateTime")) {
                classData.setEndDateTime(parseDate(readText(parser)));
            } else if (name.equals("ClassDescription")) {
                // The description parser is called through parse, which itself requires the
                // ClassDescription start tag.
                classData.setClassDescription(ClassDescriptionParser.getInstance().parse(parser));
            } else if (name.equals("Staff")) {
                classData.setStaff(StaffParser.getInstance().parseStaff(parser));
            } else {
                skipElement(parser);
            }
        }

        // Confirms the parser ended on this Class's own end tag.
        parser.require(XmlPullParser.END_TAG, null, "Class");
        return classData;
    }
}
