/*
 * Provides the helpers that element parsers share on an XmlPullParser: text conversions that map
 * null or empty text to null or a default, readText and skipElement, which both finish on the
 * current element's end tag, and readStringList for wrappers of same-named text children.
 */
package com.weldaza.fma.client.parse;

import d.a.a_2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParserBase<T> implements ObjectParser<T>
{
	protected boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0; 
	}

	protected Integer parseInteger(String value) {
		return isNullOrEmpty(value) ? null : Integer.valueOf(value);
	}

	protected int parseIntOrDefault(String value, int defaultValue) {
		return isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value);
	}

	protected Long parseLong(String value) {
		return isNullOrEmpty(value) ? null : Long.valueOf(value);
	}

	protected Double parseDouble(String value) {
		return isNullOrEmpty(value) ? null : Double.valueOf(value);
	}

	protected Boolean parseBoolean(String value) {
		// Boolean.valueOf is true only for true in any letter case, so 1 or yes becomes false.
		return isNullOrEmpty(value) ? null : Boolean.valueOf(value);
	}

	protected Date parseDate(String value) throws ParseException {
		Date date = null;
		if (!isNullOrEmpty(value)) {
			try {
				date = createDateFormat().parse(value);
			} catch (ParseException e) {
				// an unparseable value leaves the date null
			}
		}
		return date;
	}

	protected DateFormat createDateFormat() {
		// A fresh format is built per call. The pattern has no zone, so text is read in the
		// default time zone, and DateFormat.parse ignores trailing text such as fractional
		// seconds.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	protected static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		int depth = 1;
		// For an element A holding an empty child B, starting on A: B's start makes depth 2, B's
		// end 1 and A's end 0, so the loop stops on A's end tag; text events are ignored.
		while (depth > 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	protected static String readText(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		String result = parser.nextText();
		// Makes sure the parser sits on the end tag for the caller's loop; an empty element yields
		// an empty string.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
	
	public static ArrayList<String> readStringList(XmlPullParser parser, String tag)
			throws Exception {
		ArrayList<String> strings = new ArrayList<String>();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, null, tag);
			String strName = parser.getName();
			a_2.b("Start tag=%s", strName);
			strings.add(readText(parser));
		}
		return strings;
	}

	/**
	 * Reads every child of the wrapper element the parser is on with this parser.
	 */
	public List<T> parseList(XmlPullParser parser) throws Exception {
		return new ListParser<T>(this).parseList(parser);
	}
}
