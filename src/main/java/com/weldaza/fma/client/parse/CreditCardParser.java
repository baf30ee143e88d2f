/*
 * Reads one ClientCreditCard element into a ClientCreditCard, keeping the last four digits, the
 * holder, and the expiry month and year. parse and parseCreditCard do the same work, so the shared
 * instance can act as an ObjectParser or be called directly by name.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a client's "ClientCreditCard" element.
 */
public class CreditCardParser extends XmlParserBase<ClientCreditCard> {
    private static CreditCardParser INSTANCE = new CreditCardParser();

    @Override
    public ClientCreditCard parse(XmlPullParser parser) throws Exception {
        return parseCreditCard(parser);
    }

    public static CreditCardParser getInstance() {
        return INSTANCE;
    }

    public ClientCreditCard parseCreditCard(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ClientCreditCard");
        ClientCreditCard creditCard = new ClientCreditCard();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("LastFour")) {
                creditCard.setLastFour(readText(parser));
            } else if (name.equals("CardHolder")) {
                creditCard.setCardHolder(readText(parser));
            } else if (name.equals("ExpMonth")) {
                creditCard.setExpMonth(readText(parser));
            } else if (name.equals("ExpYear")) {
                creditCard.setExpYear(readText(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "ClientCreditCard");
        return creditCard;
    }
}
