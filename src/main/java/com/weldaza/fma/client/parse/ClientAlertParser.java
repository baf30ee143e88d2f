/*
 * Reads one Row element into a ClientAlert, taking its ID and Name children and skipping any
 * others; getParser wraps the shared instance in a ListParser so that a run of rows becomes a
 * list.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.ClientAlert;

import org.xmlpull.v1.XmlPullParser;

public class ClientAlertParser extends XmlParserBase {

    private static ClientAlertParser instance = new ClientAlertParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseRow(parser);
    }

    public static ListParser<ClientAlert> getParser() {
        // Each call builds a new ListParser around the one shared instance.
        return new ListParser<ClientAlert>(instance);
    }
    
    protected String getRowTag() {
    	return "Row";
    }
    
    public ClientAlert parseRow(XmlPullParser parser) throws Exception {
    	// The parser must sit on the Row start tag, or require throws. Example: a Row holding ID
    	// 7, Name Late and an extra Note child yields id 7 and name Late, with Note skipped.
    	parser.require(XmlPullParser.START_TAG, null, getRowTag());
    	
        ClientAlert item = new ClientAlert();
        
        // Each branch must leave the parser on the child's end tag, so the next nextTag reaches
        // either the next child or the Row end tag, which ends the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals("ID")) {
                item.setId(parseInteger(readText(parser)));
            } else if (name.equals("Name")) {
                item.setName(readText(parser));
            } else {
                skipElement(parser);
            }

        }
        
        parser.require(XmlPullParser.END_TAG, null, getRowTag());

        return item;
    }
}
