package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.session.ApiSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the SOAP envelopes of the appointment and workshop calls (in SoapBodyBuilder's envelope):
 * each body holds the operation and its Request elements, dates as local date-times.
 */
public class BookingBodyBuilder {

    /**
     * One SOAP operation with the XML of its Request elements.
     */
    public static class BookingBody {
        private final String operation;
        private final StringBuilder content = new StringBuilder();

        public BookingBody(String operation) {
            this.operation = operation;
        }

        /**
         * Adds an element when the value is set.
         */
        public BookingBody add(String name, Object value) {
            // Dates become date-times in the default time zone, without milliseconds or a zone
            // offset. A new formatter is made each call, as SimpleDateFormat is not thread-safe.
            if (value instanceof Date) {
                value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format((Date) value);
            }
            // A null value leaves the element out entirely rather than writing an empty one.
            if (value != null) {
                content.append(SoapBodyBuilder.element(name, String.valueOf(value)));
            }
            return this;
        }

        /**
         * Adds a list element holding one "int" per value.
         */
        public BookingBody addInts(String name, Object... values) {
            // The list element is written even when no value is set, and null entries are skipped.
            // addInts("X", 7) gives <X><int>7</int></X>, and a single null id gives <X></X>.
            content.append('<').append(name).append('>');
            for (Object value : values) {
                if (value != null) {
                    content.append(SoapBodyBuilder.element("int", String.valueOf(value)));
                }
            }
            content.append("</").append(name).append('>');
            return this;
        }

        /**
         * Adds an element around elements written by another body.
         */
        public BookingBody wrap(String name, BookingBody inner) {
            // The inner body's operation is not written; only its elements are copied in.
            content.append('<').append(name).append('>').append(inner.content).append("</").append(name).append('>');
            return this;
        }
    }

    public static String build(ApiSession session, BookingBody body) {
        return SoapBodyBuilder.envelope(body.operation, session, body.content.toString());
    }
}
