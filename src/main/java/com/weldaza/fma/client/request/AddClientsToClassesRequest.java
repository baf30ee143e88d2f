/*
 * Builds an AddClientsToClasses SOAP call to the class service for one client and any number of
 * classes. The constructor fixes the body tree, createSoapBody renders it with the ApiSession it
 * is given, and the shared AddClientsToClassesParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.AddClientsToClassesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder;
import com.weldaza.fma.client.request.filter.BookingBodyBuilder.BookingBody;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * AddClientsToClasses: books the client into each of the classes.
 */
public class AddClientsToClassesRequest extends SoapRequest<BookingBody, AddClientsToClassesResponse> {

    public AddClientsToClassesRequest(String clientId, Integer[] classIds, Response.ErrorListener errorListener,
            Response.Listener<AddClientsToClassesResponse> responseListener) {
        // The single client ID goes in a "string" child of ClientIDs. The cast passes classIds as
        // the whole varargs array, so each class ID becomes its own entry.
        super("/0_5/ClassService.asmx", new BookingBody("AddClientsToClasses")
                .wrap("ClientIDs", new BookingBody(null).add("string", clientId))
                .addInts("ClassIDs", (Object[]) classIds), errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, BookingBody params) {
        return BookingBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/AddClientsToClasses";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ParserFactory<AddClientsToClassesResponse> createParser() {
        return AddClientsToClassesParser.getInstance();
    }
}
