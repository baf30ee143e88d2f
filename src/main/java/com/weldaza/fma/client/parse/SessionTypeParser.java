/*
 * Reads one SessionType element into a SessionType, converting the ID, program ID and default
 * length to integers and keeping names and description as text. ScheduleItemParser calls
 * parseSessionType directly on the shared instance for nested session types, and forSessionTypes
 * wraps that instance for lists. The cursor must begin on the SessionType start tag and must end
 * on its end tag.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class SessionTypeParser extends XmlParserBase {
    private static SessionTypeParser INSTANCE = new SessionTypeParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseSessionType(parser);
    }

    public static SessionTypeParser getInstance() {
        return INSTANCE;
    }

    public static ListParser<SessionType> forSessionTypes() {
        return new ListParser<SessionType>(INSTANCE);
    }

    protected String getRootTag() {
        return "SessionType";
    }

    public SessionType parseSessionType(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());
        SessionType sessionType = new SessionType();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) {
                sessionType.setId(parseInteger(readText(parser)));
            } else if (name.equals("Name")) {
                sessionType.setName(readText(parser));
            } else if (name.equals("ProgramID")) {
                sessionType.setProgramID(parseInteger(readText(parser)));
            } else if (name.equals("ProgramName")) {
                sessionType.setProgramName(readText(parser));
            } else if (name.equals("VTDescription") || name.equals("Description")) {
                sessionType.setDescription(readText(parser));
            } else if (name.equals("DefaultTimeLength")) {
                sessionType.setDefaultTimeLength(parseInteger(readText(parser)));
            } else {
                // skipElement must consume the whole unknown child so the loop resumes at its
                // sibling.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return sessionType;
    }
}
