package com.weldaza.fma.client.parse;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads every child of a wrapper element with one item parser; called on the wrapper's START_TAG
 * and leaves the parser on its END_TAG. An empty wrapper gives an empty list.
 */
public class ListParser<T> {

    private ObjectParser<T> itemParser;

    public ListParser(ObjectParser<T> itemParser) {
        this.itemParser = itemParser;
    }

    public List<T> parseList(XmlPullParser parser) throws Exception {
        List<T> items = new ArrayList<T>();
        // Any child tag, whatever its name, goes to the item parser. That parser must leave the
        // parser on the child's END_TAG so that the next nextTag reaches the following sibling.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            items.add(itemParser.parse(parser));
        }
        return items;
    }
}
