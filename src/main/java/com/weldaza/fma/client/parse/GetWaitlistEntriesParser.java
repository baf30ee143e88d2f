/*
 * Fills a GetWaitlistEntriesResponse from a function-data result, reading its Results element as
 * waitlist entries through WaitlistEntryParser.forWaitlistEntries. getItemParser and
 * getElementName are overridable, so a subclass can reuse parseResponseElement with a different
 * element or entry parser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetWaitlistEntriesParser extends ParserFactory {

	private static GetWaitlistEntriesParser instance = new GetWaitlistEntriesParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetWaitlistEntriesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static GetWaitlistEntriesParser getInstance() {
		return instance;
	}

	protected ListParser<WaitlistEntry> getItemParser() {
		return WaitlistEntryParser.forWaitlistEntries();
	}
	
	@Override
	public String getResultElementName() {
		// Other function-data parsers share this name, so the parser chosen, not the XML, sets the
		// item type.
		return "FunctionDataXmlResult";
	}
	
    protected String getElementName() {
    	return "Results";
    }
    
	protected GetWaitlistEntriesResponse newResponse() {
		return new GetWaitlistEntriesResponse();
	}

	protected boolean parseResponseElement(String elementName, GetWaitlistEntriesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		// True only for Results; the list is stored as returned, with no filtering.
		if (elementName.equals(getElementName())) {
			List<WaitlistEntry> entries = getItemParser().parseList(parser);
			
			response.setWaitlistEntries(entries);
			processed = true;
		}

		return processed;
	}

}
