package com.galrelor.android.api.sales.model;

/**
 * Plain acknowledgement of a sales call (checkout, cart abandon, payment removal), with the
 * server's message.
 */
public class HttpResponseMessage {

    /**
     * There is no setter, so this is only set when the response is read.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
