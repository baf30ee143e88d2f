/*
 * Reads one Appointment element from an XmlPullParser positioned on its start tag, walking its
 * children once: text children become strings, numbers, dates or booleans, nested Program,
 * SessionType, Location, Staff and Client elements go to their own parsers, and anything else is
 * skipped. forAppointments wraps the shared instance in a ListParser for lists of appointments.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an "Appointment" element with its nested program, session type, location, staff and
 * client.
 */
public class AppointmentParser extends XmlParserBase<Appointment> {
    /**
     * One instance serves every call; the class itself keeps no per-parse fields.
     */
    private static AppointmentParser INSTANCE = new AppointmentParser();

    public static ListParser<Appointment> forAppointments() {
        return new ListParser<Appointment>(INSTANCE);
    }

    @Override
    public Appointment parse(XmlPullParser parser) throws Exception {
        // Fails with an exception unless the current event is the Appointment start tag.
        parser.require(XmlPullParser.START_TAG, null, "Appointment");
        Appointment appointment = new Appointment();

        // nextTag returns END_TAG once the children run out, ending the loop; each branch must
        // leave the parser on its child's end tag so the next call reaches the following sibling.
        // A repeated child calls its setter again.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("Action")) {
                appointment.setAction(readText(parser));
            } else if (name.equals("ID")) {
                appointment.setAppointmentID(parseLong(readText(parser)));
            } else if (name.equals("Status")) {
                appointment.setStatus(readText(parser));
            } else if (name.equals("StartDateTime")) {
                appointment.setStartDateTime(parseDate(readText(parser)));
            } else if (name.equals("EndDateTime")) {
                appointment.setEndDateTime(parseDate(readText(parser)));
            } else if (name.equals("Notes")) {
                appointment.setNotes(readText(parser));
            } else if (name.equals("StaffRequested")) {
                appointment.setStaffRequested(parseBoolean(readText(parser)));
            } else if (name.equals("FirstAppointment")) {
                appointment.setFirstAppointment(parseBoolean(readText(parser)));
            } else if (name.equals("Program")) {
                appointment.setProgram(ProgramListParser.getInstance().parseProgram(parser));
            } else if (name.equals("SessionType")) {
                appointment.setSessionType(SessionTypeParser.getInstance().parseSessionType(parser));
            } else if (name.equals("Location")) {
                appointment.setLocation(LocationParser.getInstance().parseLocation(parser));
            } else if (name.equals("Staff")) {
                appointment.setStaff(StaffParser.getInstance().parseStaff(parser));
            } else if (name.equals("Client")) {
                appointment.setClient(ClientParser.getInstance().parseClient(parser));
            } else if (name.equals("Messages")) {
                appointment.setMessages(readStringList(parser, "string"));
            } else {
                skipElement(parser);
            }
        }

        // Confirms the loop stopped on Appointment's own end tag, from which a caller's next
        // nextTag continues.
        parser.require(XmlPullParser.END_TAG, null, "Appointment");
        return appointment;
    }
}
