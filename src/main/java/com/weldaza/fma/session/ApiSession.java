package com.weldaza.fma.session;

/**
 * The studio a SOAP call is made for: its site and location ids (the gym contact).
 */
public interface ApiSession {

    /**
     * Both ids are returned as text, so any numeric use means parsing them.
     */
    String getSiteid();

    String getLocationid();
}
