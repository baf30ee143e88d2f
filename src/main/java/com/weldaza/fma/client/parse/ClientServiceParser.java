/*
 * Reads one ClientService element into a ClientService: each known child element is turned into
 * text, a date, an integer or a boolean and set on the model, and any other child is skipped.
 * forClientServices wraps the shared instance in a ListParser, so a whole list of services is read
 * one element at a time.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "ClientService" element, a service the client has bought.
 */
public class ClientServiceParser extends XmlParserBase<ClientService> {
    private static ClientServiceParser INSTANCE = new ClientServiceParser();

    @Override
    public ClientService parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ClientService");
        ClientService service = new ClientService();

        // nextTag gives START_TAG for each child and END_TAG once ClientService closes. Every
        // branch must leave the parser on that child's END_TAG, so that the next call reaches the
        // following sibling or the closing tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("Name")) {
                service.setName(readText(parser));
            } else if (name.equals("PaymentDate")) {
                service.setPaymentDate(parseDate(readText(parser)));
            } else if (name.equals("ActiveDate")) {
                service.setActiveDate(parseDate(readText(parser)));
            } else if (name.equals("ExpirationDate")) {
                service.setExpirationDate(parseDate(readText(parser)));
            } else if (name.equals("Count")) {
                service.setCount(parseInteger(readText(parser)));
            } else if (name.equals("Remaining")) {
                service.setRemaining(parseInteger(readText(parser)));
            } else if (name.equals("Current")) {
                service.setCurrent(parseBoolean(readText(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "ClientService");
        return service;
    }

    public static ListParser<ClientService> forClientServices() {
        return new ListParser<ClientService>(INSTANCE);
    }
}
