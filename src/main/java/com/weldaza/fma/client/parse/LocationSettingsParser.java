/*
 * Reads one Row element of location settings into a LocationMBOSettings object. The parser must be
 * on a Row start tag on entry and must finish on the matching Row end tag. In between, each child
 * is matched by exact, case-sensitive name, converted and set on the object, and anything
 * unmatched is skipped. forLocationSettings wraps the shared instance in a list parser for
 * responses that return several rows.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.LocationMBOSettings;

import org.xmlpull.v1.XmlPullParser;

public class LocationSettingsParser extends XmlParserBase {
    /**
     * Shared singleton. The class adds no per-call fields, so every list parser built by
     * forLocationSettings wraps this same object.
     */
    private static LocationSettingsParser INSTANCE = new LocationSettingsParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseSettings(parser);
    }

    public static ListParser<LocationMBOSettings> forLocationSettings() {
        return new ListParser<LocationMBOSettings>(INSTANCE);
    }

    /**
     * WaitlistEntryParser uses the same generic tag Row, so the tag alone does not tell the two
     * kinds of row apart; the caller's choice of parser decides how a row is read.
     */
    protected String getRootTag() {
        return "Row";
    }

    /**
     * Children missing from the row leave their fields as a new LocationMBOSettings holds them. A
     * child that appears twice overwrites the earlier value.
     */
    public LocationMBOSettings parseSettings(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());
        LocationMBOSettings locationMBOSettings = new LocationMBOSettings();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("AutoEmail")) {
                locationMBOSettings.setAutoEmail(parseBoolean(readText(parser)));
            } else if (name.equals("UseResources")) {
                locationMBOSettings.setUseResources(parseBoolean(readText(parser)));
            } else if (name.equals("UseResourcesAppt")) {
                locationMBOSettings.setUseResourcesAppt(parseBoolean(readText(parser)));
            } else if (name.equals("StudioLocale")) {
                locationMBOSettings.setStudioLocale(readText(parser));
            } else if (name.equals("TimeZoneOffset")) {
                // The three time offset values are kept as raw text with no numeric conversion, so
                // callers must convert them themselves.
                locationMBOSettings.setTimeZoneOffset(readText(parser));
            } else if (name.equals("TimeZoneOffsetMin")) {
                locationMBOSettings.setTimeZoneOffsetMin(readText(parser));
            } else if (name.equals("DisplayTimeOffset")) {
                locationMBOSettings.setDisplayTimeOffset(readText(parser));
            } else if (name.equals("UseOnlineStore")) {
                locationMBOSettings.setUseOnlineStore(parseBoolean(readText(parser)));
            } else if (name.equals("UseClientPhotos")) {
                locationMBOSettings.setUseClientPhotos(parseBoolean(readText(parser)));
            } else if (name.equals("StudioCountryCode")) {
                locationMBOSettings.setStudioCountryCode(readText(parser));
            } else if (name.equals("LocationCountryCode")) {
                locationMBOSettings.setLocationCountryCode(readText(parser));
            } else if (name.equals("UseRegionCurrency")) {
                // UseRegionCurrency is the only child converted to an integer; every other
                // non-text child here goes through parseBoolean.
                locationMBOSettings.setUseRegionCurrency(parseInteger(readText(parser)));
            } else if (name.equals("ApptVariableEndTime")) {
                locationMBOSettings.setApptVariableEndTime(parseBoolean(readText(parser)));
            } else if (name.equals("ApptDirectConfirm")) {
                locationMBOSettings.setApptDirectConfirm(parseBoolean(readText(parser)));
            } else if (name.equals("ApptRequireResource")) {
                locationMBOSettings.setApptRequireResource(parseBoolean(readText(parser)));
            } else if (name.equals("ApptEnableSmartBooking")) {
                locationMBOSettings.setApptEnableSmartBooking(parseBoolean(readText(parser)));
            } else if (name.equals("ApptStartByBookTime")) {
                locationMBOSettings.setApptStartByBookTime(parseBoolean(readText(parser)));
            } else if (name.equals("ShowFullTrnName")) {
                locationMBOSettings.setShowFullTrnName(parseBoolean(readText(parser)));
            } else if (name.equals("ShowLiability")) {
                locationMBOSettings.setShowLiability(parseBoolean(readText(parser)));
            } else if (name.equals("AllowSignup")) {
                locationMBOSettings.setAllowSignup(parseBoolean(readText(parser)));
            } else if (name.equals("UseStates")) {
                locationMBOSettings.setUseStates(parseBoolean(readText(parser)));
            } else if (name.equals("UseClientPhotos1")) {
                // The suffixed names UseClientPhotos1 and UseOnlineStore1 are separate elements
                // with their own setters, not repeats of the unsuffixed ones.
                locationMBOSettings.setUseClientPhotos1(parseBoolean(readText(parser)));
            } else if (name.equals("UseOnlineStore1")) {
                locationMBOSettings.setUseOnlineStore1(parseBoolean(readText(parser)));
            } else if (name.equals("EnableOnlineStore")) {
                locationMBOSettings.setEnableOnlineStore(parseBoolean(readText(parser)));
            } else if (name.equals("EnableFacebookLogin")) {
                locationMBOSettings.setEnableFacebookLogin(parseBoolean(readText(parser)));
            } else if (name.equals("SubsInRed")) {
                locationMBOSettings.setSubsInRed(parseBoolean(readText(parser)));
            } else {
                // skipElement must consume the whole unrecognised child so that the next nextTag
                // reaches its sibling or the Row end tag.
                skipElement(parser);
            }
        }
        // Throws if the loop stopped on any end tag other than Row.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return locationMBOSettings;
    }
}
