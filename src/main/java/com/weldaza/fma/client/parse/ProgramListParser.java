/*
 * Reads one Program element into a Program with its integer ID and its schedule type as text, and
 * skips other children. The single instance serves as a list item parser through parse and as a
 * direct helper through parseProgram.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses "Program" elements, in a Programs list or nested in a class description or appointment.
 */
public class ProgramListParser extends XmlParserBase<Program> {
    private static ProgramListParser INSTANCE = new ProgramListParser();

    @Override
    public Program parse(XmlPullParser parser) throws Exception {
        return parseProgram(parser);
    }

    public static ProgramListParser getInstance() {
        return INSTANCE;
    }

    public Program parseProgram(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Program");
        Program program = new Program();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) {
                program.setId(parseInteger(readText(parser)));
            } else if (name.equals("ScheduleType")) {
                program.setScheduleType(readText(parser));
            } else {
                skipElement(parser);
            }
        }

        // Throws unless the loop stopped on Program's own end tag, so the caller always gets the
        // parser back at this element's END_TAG.
        parser.require(XmlPullParser.END_TAG, null, "Program");
        return program;
    }
}
