package com.galrelor.android.api.sales.model;

/**
 * Plain acknowledgement of a sales call (checkout, cart abandon, payment removal); the app reads
 * nothing from it.
 */
public class HttpResponseMessage {
}
