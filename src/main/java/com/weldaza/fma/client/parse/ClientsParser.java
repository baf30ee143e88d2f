/*
 * Turns the result element of a clients reply into a GetClientsResponse holding one client.
 * parseElement reads the Clients child as a list of Client elements through ClientParser and
 * stores a single client from it.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ClientsParser extends ParserFactory
{
	private static ClientsParser instance = new ClientsParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseClientsElement(name, (GetClientsResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	/**
	 * Returns the one instance created at class load; no new parser is built per call.
	 */
	public static ClientsParser getInstance() {
		return instance;
	}
	
	protected GetClientsResponse newResponse()
	{
		return new GetClientsResponse();
	}

	protected boolean parseClientsElement(String name, GetClientsResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Clients")) {
			// Only the first client object is used
			List<Client> clients = ClientParser.createListParser().parseList(parser);
			// An empty Clients element leaves the client unset.
			if (!clients.isEmpty()) {
				response.setClient(clients.iterator().next());
			}
			// Handled is true even for an empty Clients element; any later clients in the list are
			// parsed but discarded.
			handled = true;
		}
		return handled;
	}

	@Override
	public String getResultElementName() {
		return "GetClientsResult";
	}
}
