package com.weldaza.fma.client.parse;

import android.util.Xml;

import com.weldaza.fma.model.BaseMindBodyResponse;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Finds the parser's result element inside a SOAP envelope and parses it. Returns null when the
 * document has no such element (e.g. a SOAP fault).
 */
public class ResponseParser {

    public static <T extends BaseMindBodyResponse> T parse(Reader reader, Class<T> type, ParserFactory<T> parserFactory)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        String resultElementName = parserFactory.getResultElementName();
        // Walks every event rather than only top-level tags, so the result element is found at any
        // depth in the envelope. The first match wins.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && resultElementName.equals(parser.getName())) {
                // cast throws ClassCastException when type disagrees with the factory's response
                // class.
                return type.cast(parserFactory.parse(parser));
            }
        }
        return null;
    }
}
