/*
 * Turns the result element of a locations reply into a GetLocationsResponse. parseElement handles
 * the Locations child: it parses each location through LocationParser, removes some by id, and
 * stores the rest in document order.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LocationsParser extends ParserFactory
{
	private static LocationsParser instance = new LocationsParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseLocationsElement(name, (GetLocationsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static LocationsParser getInstance() {
		return instance;
	}
	
	protected GetLocationsResponse newResponse()
	{
		return new GetLocationsResponse();
	}

	protected boolean parseLocationsElement(String name, GetLocationsResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Locations")) {
			
			// Parse the xml into Location objects
			List<Location> locations = LocationParser.forLocations().parseList(parser);
			
			// Drop locations without an id and the location with id 98
			Iterator<Location> locationItr = locations.iterator();
			while (locationItr.hasNext()) {
				Location loc = locationItr.next();
				// The null test has to come first: because || short-circuits, equals is never
				// called on a missing id, which would throw NullPointerException. The literal 98
				// is boxed to Integer for the comparison.
				if ((loc.getId() == null || loc.getId().equals(98))) {
					locationItr.remove();
				}
			}
			
			// A list emptied by the filter is still stored.
			response.setLocations(locations);
			handled = true;
		}
		return handled;
	}

	@Override
	public String getResultElementName() {
		return "GetLocationsResult";
	}
}
