/*
 * Turns the result element of a client-services reply into a GetClientServicesResponse.
 * parseElement handles the ClientServices child: it parses each service through
 * ClientServiceParser, removes the ones ClientServiceFilter.isUnusedService reports, and stores
 * what remains, returning false for other child names.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.client.request.filter.ClientServiceFilter;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ClientServicesParser extends ParserFactory
{
	private static ClientServicesParser instance = new ClientServicesParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseClientServicesElement(name, (GetClientServicesResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static ClientServicesParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		return "GetClientServicesResult";
	}
	
	protected GetClientServicesResponse newResponse()
	{
		return new GetClientServicesResponse();
	}

	protected boolean parseClientServicesElement(String name, GetClientServicesResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("ClientServices")) {
			
			// Filter the list
			List<ClientService> filteredServices = ClientServiceParser.forClientServices().parseList(parser);
			// Removal goes through the iterator, so entries can be dropped during the walk without
			// ConcurrentModificationException; the list from parseList must allow removal.
			Iterator<ClientService> i = filteredServices.iterator();
			while (i.hasNext()) {
				ClientService cs = i.next();
				if (ClientServiceFilter.isUnusedService(cs)) {
					i.remove();
				}
			}
			
			// If every service is removed, an empty list is stored, and the element still counts
			// as handled.
			response.setClientServices(filteredServices);
			handled = true;
		}
		return handled;
	}
}
