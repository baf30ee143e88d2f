/*
 * Turns the text of one dateTime element into a Time. forSessionTimes wraps the shared instance,
 * so a Times list gives one Time per dateTime child.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses one "dateTime" element of a Times list into a Time.
 */
public class SessionTimeParser extends XmlParserBase<Time> {
    private static SessionTimeParser INSTANCE = new SessionTimeParser();

    @Override
    public Time parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "dateTime");
        Time time = new Time();
        time.setDateTime(parseDate(readText(parser)));
        return time;
    }

    public static ListParser<Time> forSessionTimes() {
        return new ListParser<Time>(INSTANCE);
    }
}
