package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a client's "HomeLocation" element, which has the fields of a Location.
 */
public class HomeLocationParser extends LocationParser {
    private static HomeLocationParser INSTANCE = new HomeLocationParser();

    public static HomeLocationParser getInstance() {
        return INSTANCE;
    }

    /**
     * All field reading comes from LocationParser; only the expected root tag changes here.
     */
    @Override
    protected String getRootTag() {
        return "HomeLocation";
    }

    public Location parseHomeLocation(XmlPullParser parser) throws Exception {
        return parseLocation(parser);
    }
}
