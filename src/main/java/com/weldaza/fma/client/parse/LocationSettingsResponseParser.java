/*
 * Turns a FunctionDataXmlResult element into a GetLocationMBOSettingsResponse. parseElement
 * handles the Results child: it reads the list through LocationSettingsParser and stores one
 * settings object from it.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LocationSettingsResponseParser extends ParserFactory {

	private static LocationSettingsResponseParser instance = new LocationSettingsResponseParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseLocationSettingsElement(name, (GetLocationMBOSettingsResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static LocationSettingsResponseParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		// Shared with ClientModeTabResponseParser, which reads a child of the same name, Results,
		// into a different response.
		return "FunctionDataXmlResult";
	}
	
	protected GetLocationMBOSettingsResponse newResponse()
	{
		return new GetLocationMBOSettingsResponse();
	}

	protected boolean parseLocationSettingsElement(String name, GetLocationMBOSettingsResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Results")) {
			// Only the first Settings object is used
			List<LocationMBOSettings> locationSettings = LocationSettingsParser.forLocationSettings().parseList(parser);
			// An empty Results list makes next() throw NoSuchElementException out of the parse;
			// any later entries are parsed and then discarded.
			response.setLocationSettings(locationSettings.iterator().next());
			handled = true;
		}
		return handled;
	}

}
