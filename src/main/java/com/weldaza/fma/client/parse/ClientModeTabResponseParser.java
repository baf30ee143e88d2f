/*
 * Turns a FunctionDataXmlResult element into a GetClientModeTabResponse of tabs. parseElement
 * handles the Results child: it reads each Row through TabParser, orders the tabs with the
 * response's tab-order comparator, drops tabs that hasValidData rejects, then stores the rest.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ClientModeTabResponseParser extends ParserFactory
{
	private static ClientModeTabResponseParser instance = new ClientModeTabResponseParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseMboTabsElement(name, (GetClientModeTabResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static ClientModeTabResponseParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		// LocationSettingsResponseParser returns the same name, so which reply this parser reads
		// depends only on the caller choosing it.
		return "FunctionDataXmlResult";
	}
	
	protected GetClientModeTabResponse newResponse()
	{
		return new GetClientModeTabResponse();
	}

	protected boolean parseMboTabsElement(String name, GetClientModeTabResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Results")) {
			List<MBOTab> mboTabs = TabParser.createListParser().parseList(parser);

			// Sort the tabs by sort order
			Collections.sort(mboTabs, GetClientModeTabResponse.getComparatorByTabOrder());

			// Remove the tabs without valid entries
			Iterator<MBOTab> tabItr = mboTabs.iterator();
			// Collections.sort is stable, so tabs with equal sort order keep their document order,
			// and removing afterwards does not disturb that order.
			while (tabItr.hasNext()) {
				MBOTab tab = tabItr.next();
				if (!GetClientModeTabResponse.hasValidData(tab)) {
					tabItr.remove();
				}
			}

			response.setMboTabs(mboTabs);
			handled = true;
		}
		return handled;
	}
}
