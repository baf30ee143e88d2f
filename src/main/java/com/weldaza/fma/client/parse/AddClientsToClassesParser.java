/*
 * Turns the result of an add-clients-to-classes call into an AddClientsToClassesResponse. The
 * ParserFactory hook parseElement casts the response that createResponse supplies and forwards to
 * parseResponseElement. Only a Classes element is handled here, and its contents are read as a
 * list by the shared ClassDataParser.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToClassesParser extends ParserFactory {

    /**
     * One shared instance, built when the class loads and handed out by getInstance.
     */
    private static AddClientsToClassesParser instance = new AddClientsToClassesParser();

    @Override
    protected boolean parseElement(String elementName,
            BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
        // The cast matches the response this class builds in createResponse through newResponse.
        return parseResponseElement(elementName,
                (AddClientsToClassesResponse) response, parser);
    }


    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static AddClientsToClassesParser getInstance() {
        return instance;
    }

    @Override
    public String getResultElementName() {
        return "AddClientsToClassesResult";
    }

    protected AddClientsToClassesResponse newResponse() {
        return new AddClientsToClassesResponse();
    }

    protected boolean parseResponseElement(String elementName,
            AddClientsToClassesResponse response, XmlPullParser parser)
            throws Exception {
        // Returns true only when Classes was read; any other element name gives false and nothing
        // is read here.
        boolean processed = false;

        if (elementName.equals("Classes")) {
            // contains a list of ClassData objects
            response.setClasses(ClassDataParser.getInstance().parseList(parser));
            
            processed = true;
        } 
        
        return processed;
    }

}
