/*
 * A response parser for results that carry no fields of their own. The caller names the result
 * element, the response is a plain BaseMindBodyResponse, and parseElement claims no child element.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class GenericResponseParser extends ParserFactory<BaseMindBodyResponse> {
    /**
     * Set once in the constructor and returned by getResultElementName.
     */
    private String rootTag;

    public GenericResponseParser(String rootTag) {
        super();
        this.rootTag = rootTag;
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return new BaseMindBodyResponse();
    }

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return false;
    }

    @Override
    public String getResultElementName() {
        return rootTag;
    }
}
