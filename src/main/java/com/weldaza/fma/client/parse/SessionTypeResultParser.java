package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.SessionType;

/**
 * Reads the "Row" elements of a FunctionDataXml result as session types; a row has the fields of a
 * SessionType element.
 */
public class SessionTypeResultParser extends ListParser<SessionType> {
    private static SessionTypeResultParser INSTANCE = new SessionTypeResultParser();

    private SessionTypeResultParser() {
        // The anonymous subclass only renames the expected root tag to Row; SessionTypeParser
        // reads the fields.
        super(new SessionTypeParser() {
            @Override
            protected String getRootTag() {
                return "Row";
            }
        });
    }

    public static SessionTypeResultParser getInstance() {
        return INSTANCE;
    }
}
