/*
 * Builds a GetVisitsResponse from a client visits result, reading the Visits element through
 * VisitParser and dropping repeated visits before the list is stored.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetVisitsResponse;

import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientVisitsParser extends ParserFactory {

	private static GetClientVisitsParser instance = new GetClientVisitsParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetVisitsResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static GetClientVisitsParser getInstance() {
		return instance;
	}

	@Override
	public String getResultElementName() {
		return "GetClientVisitsResult";
	}

	protected GetVisitsResponse newResponse() {
		return new GetVisitsResponse();

	}
	
	protected boolean parseResponseElement(String elementName,
			GetVisitsResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;

		if (elementName.equals("Visits")) {
			// The list is rewritten in place, so the list returned by parseList must support clear
			// and addAll.
			List visits = VisitParser.getInstance().parseList(parser);
			
			// remove duplicate visits
			HashSet visitSet = new HashSet<>(visits);
			// Duplicates are judged by the visit type's equals and hashCode, and rebuilding from a
			// HashSet drops the arrival order. Example: visits A, B, A become two entries, A and
			// B, in no set order.
			visits.clear();
			visits.addAll(visitSet);
			
			response.setVisits(visits);
			
			processed = true;
		}
		return processed;
	}

}
