/*
 * Reads one ClassDescription element into a ClassDescription: ID through parseInteger, Name,
 * Description and Prereq as text, and Program through ProgramListParser.parseProgram, skipping
 * other children. ClassDataParser and ClassScheduleParser call its parse through getInstance.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "ClassDescription" element nested in a class or class schedule.
 */
public class ClassDescriptionParser extends XmlParserBase<ClassDescription> {
    private static ClassDescriptionParser INSTANCE = new ClassDescriptionParser();

    public static ClassDescriptionParser getInstance() {
        return INSTANCE;
    }

    @Override
    public ClassDescription parse(XmlPullParser parser) throws Exception {
        // Throws unless the parser sits on a ClassDescription start tag, so callers pass it while
        // still on that tag.
        parser.require(XmlPullParser.START_TAG, null, "ClassDescription");
        ClassDescription description = new ClassDescription();

        // Each branch must end on its child's end tag; a repeated child calls its setter again.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) {
                description.setId(parseInteger(readText(parser)));
            } else if (name.equals("Name")) {
                description.setName(readText(parser));
            } else if (name.equals("Description")) {
                description.setDescription(readText(parser));
            } else if (name.equals("Prereq")) {
                description.setPrereq(readText(parser));
            } else if (name.equals("Program")) {
                description.setProgram(ProgramListParser.getInstance().parseProgram(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "ClassDescription");
        return description;
    }
}
