/*
 * Reads one Row element into an MBOTab, taking each known child by name and skipping any other
 * child with its subtree. createListParser wraps the shared instance in a new ListParser for list
 * elements.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.MBOTab;

import org.xmlpull.v1.XmlPullParser;

public class TabParser extends XmlParserBase {

	private static TabParser instance = new TabParser();

	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseTab(parser);
	}

	public static ListParser<MBOTab> createListParser() {
		return new ListParser<MBOTab>(instance);
	}

	protected String getRowTag() {
		return "Row";
	}

	public MBOTab parseTab(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, getRowTag());
		MBOTab tab = new MBOTab();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("TabID")) {
				// An empty TabID gives null, while an empty SortOrder instead gives 0; non-numeric
				// text in either throws NumberFormatException.
				tab.setTabID(parseInteger(readText(parser)));
			} else if (name.equals("Name")) {
				tab.setName(readText(parser));
			} else if (name.equals("SortOrder")) {
                tab.setSortOrder(parseIntOrDefault(readText(parser), 0));
            } else if (name.equals("IsReservation")) {
				tab.setIsReservation(parseBoolean(readText(parser)));
			} else if (name.equals("IsEnrollment")) {
				tab.setIsEnrollment(parseBoolean(readText(parser)));
			} else if (name.equals("IsAppointment")) {
				tab.setIsAppointment(parseBoolean(readText(parser)));
			} else if (name.equals("TypeGroupIDs")) {
				// The TypeGroupIDs text is stored unparsed through setProgramIDs.
				tab.setProgramIDs(readText(parser));
			} else if (name.equals("TabData")) {
				tab.setData(readText(parser));
			} else {
				skipElement(parser);
			}
		}
		// Fails with XmlPullParserException unless the loop ended on the closing Row tag.
		parser.require(XmlPullParser.END_TAG, null, getRowTag());
		return tab;
	}
}
