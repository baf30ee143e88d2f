/*
 * Parses an AddOrUpdateClientsResult element into an AddOrUpdateClientResponse that holds one
 * client. createResponse supplies the concrete type that parseElement casts to. The Clients
 * element is read in full through a new list parser from ClientParser before only its first entry
 * is kept.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateClientResponseParser extends ParserFactory {
    private static AddOrUpdateClientResponseParser INSTANCE = new AddOrUpdateClientResponseParser();

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return parseClientsField(name, (AddOrUpdateClientResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static AddOrUpdateClientResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public String getResultElementName() {
        return "AddOrUpdateClientsResult";
    }

    protected AddOrUpdateClientResponse newResponse() {
        return new AddOrUpdateClientResponse();
    }

    protected boolean parseClientsField(String name, AddOrUpdateClientResponse response,
            XmlPullParser parser) throws Exception {
        boolean result = false;

        if (name.equals("Clients")) {
            List<Client> resultList = ClientParser.createListParser().parseList(parser);
            // Only the first client is stored; an empty Clients list leaves
            // the client unset.
            if (!resultList.isEmpty()) {
                response.setClient(resultList.get(0));
            }
            // True is returned even when the list was empty, because the Clients element has still
            // been read.
            result = true;
        }
        // Any other element name returns false without reading from the parser.
        return result;
    }
}
