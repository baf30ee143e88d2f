package com.weldaza.fma.client.parse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one XML element into an object; called on the element's START_TAG and leaves the parser on
 * its END_TAG.
 */
public interface ObjectParser<T> {

    /**
     * Implementations check the tag with require, which throws on any other element.
     */
    T parse(XmlPullParser parser) throws Exception;
}
