/*
 * Reads one ClassSchedule element into a ClassSchedule from an XmlPullParser on its start tag.
 * Children are matched by name: Classes goes to a ClassDataParser list parser, Clients to a
 * ClientParser list parser, the seven Day flags and IsAvailable to parseBoolean, ids to
 * parseInteger, start and end times and dates to parseDate, and ClassDescription, Staff and
 * Location to their element parsers; other children are skipped. forClassSchedules wraps the
 * shared instance in a ListParser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "ClassSchedule" element: the classes sharing days, time and duration, such as an
 * enrollment (workshop).
 */
public class ClassScheduleParser extends XmlParserBase<ClassSchedule> {
    /**
     * The only field, shared by every ListParser that forClassSchedules returns.
     */
    private static ClassScheduleParser INSTANCE = new ClassScheduleParser();

    public static ListParser<ClassSchedule> forClassSchedules() {
        return new ListParser<ClassSchedule>(INSTANCE);
    }

    @Override
    public ClassSchedule parse(XmlPullParser parser) throws Exception {
        // Throws unless the current event is the ClassSchedule start tag.
        parser.require(XmlPullParser.START_TAG, null, "ClassSchedule");
        ClassSchedule schedule = new ClassSchedule();

        // Ends on ClassSchedule's end tag; each branch must consume its child element completely
        // so nextTag steps to the next sibling.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("Classes")) {
                schedule.setClasses(ClassDataParser.forClassData().parseList(parser));
            } else if (name.equals("Clients")) {
                schedule.setClients(ClientParser.createListParser().parseList(parser));
            } else if (name.equals("Messages")) {
                schedule.setMessages(readStringList(parser, "string"));
            } else if (name.equals("SemesterID")) {
                schedule.setSemesterId(parseInteger(readText(parser)));
            } else if (name.equals("Action")) {
                schedule.setAction(readText(parser));
            } else if (name.equals("ID")) {
                schedule.setId(parseInteger(readText(parser)));
            } else if (name.equals("ClassDescription")) {
                schedule.setClassDescription(ClassDescriptionParser.getInstance().parse(parser));
            } else if (name.equals("DaySunday")) {
                // One flag per weekday, Sunday through Saturday, each set only when its element is
                // present.
                schedule.setDaySunday(parseBoolean(readText(parser)));
            } else if (name.equals("DayMonday")) {
                schedule.setDayMonday(parseBoolean(readText(parser)));
            } else if (name.equals("DayTuesday")) {
                schedule.setDayTuesday(parseBoolean(readText(parser)));
            } else if (name.equals("DayWednesday")) {
                schedule.setDayWednesday(parseBoolean(readText(parser)));
            } else if (name.equals("DayThursday")) {
                schedule.setDayThursday(parseBoolean(readText(parser)));
            } else if (name.equals("DayFriday")) {
                schedule.setDayFriday(parseBoolean(readText(parser)));
            } else if (name.equals("DaySaturday")) {
                schedule.setDaySaturday(parseBoolean(readText(parser)));
            } else if (name.equals("StartTime")) {
                // StartTime, EndTime, StartDate and EndDate are four separate fields, all parsed
                // by parseDate; none is combined with another here.
                schedule.setStartTime(parseDate(readText(parser)));
            } else if (name.equals("EndTime")) {
                schedule.setEndTime(parseDate(readText(parser)));
            } else if (name.equals("StartDate")) {
                schedule.setStartDate(parseDate(readText(parser)));
            } else if (name.equals("EndDate")) {
                schedule.setEndDate(parseDate(readText(parser)));
            } else if (name.equals("Staff")) {
                schedule.setStaff(StaffParser.getInstance().parseStaff(parser));
            } else if (name.equals("Location")) {
                schedule.setLocation(LocationParser.getInstance().parseLocation(parser));
            } else if (name.equals("IsAvailable")) {
                schedule.setIsAvailable(parseBoolean(readText(parser)));
            } else {
                skipElement(parser);
            }
        }

        // Confirms the walk stopped on this schedule's own end tag.
        parser.require(XmlPullParser.END_TAG, null, "ClassSchedule");
        return schedule;
    }
}
