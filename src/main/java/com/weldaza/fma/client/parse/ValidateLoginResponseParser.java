/*
 * Parses a ValidateLoginResult element into a ValidateLoginResponse. The GUID comes from its
 * element's text, and the client comes from a nested Client element parsed by ClientParser's
 * shared instance.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ValidateLoginResponse;

import org.xmlpull.v1.XmlPullParser;

public class ValidateLoginResponseParser extends ParserFactory {
    private static ValidateLoginResponseParser INSTANCE = new ValidateLoginResponseParser();

    @Override
    protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception {
        return parseLoginField(name, (ValidateLoginResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static ValidateLoginResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public String getResultElementName() {
        return "ValidateLoginResult";
    }

    protected ValidateLoginResponse newResponse() {
        return new ValidateLoginResponse();
    }

    protected boolean parseLoginField(String name, ValidateLoginResponse response,
            XmlPullParser parser) throws Exception {
        // Starts at true and is cleared only in the fallback branch, so it is true exactly when
        // GUID or Client matched and that element was read.
        boolean result = true;

        if (name.equals("GUID")) {
            response.setGuid(readText(parser));
        } else if (name.equals("Client")) {
            // parseClient is called with the cursor on the Client start tag and must leave it at
            // that element's end.
            response.setClient(ClientParser.getInstance().parseClient(parser));
        } else {
            result = false;
        }
        return result;
    }
}
