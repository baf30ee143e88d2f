package com.galrelor.connect.utils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.domain.apiModels.ErrorCodeResponse;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Reads the error bodies the API sends with a failed status, and supplies the TLS socket factory
 * of the API queue.
 */
public class ErrorParser {

    /**
     * Error body of the sales API.
     */
    public static class ErrorDetail {
        private String Detail;

        public String getDetail() {
            return Detail;
        }
    }

    /**
     * Error body with a plain message.
     */
    public static class ErrorMessage {
        public String Message;
    }

    /**
     * The platform's TLS socket factory (system trust store).
     */
    public static SSLSocketFactory getSslSocketFactory() {
        try {
            // Initialising with nulls uses the platform's default key managers, trust managers and
            // random source.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Falls back to the default factory if no TLS context can be made.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Null when the error carries no body or the body is not an error code response.
     */
    public static ErrorCodeResponse parse(VolleyError error) {
        return fromBody(error, ErrorCodeResponse.class);
    }

    /**
     * Never null; the detail is null when the body has none.
     */
    public static ErrorDetail parseErrorDetail(VolleyError error) {
        // Covers a missing body as well as one that fails to parse.
        ErrorDetail detail = fromBody(error, ErrorDetail.class);
        return detail != null ? detail : new ErrorDetail();
    }

    /**
     * Never null; the message is null when the body has none.
     */
    public static ErrorMessage parseErrorMessage(VolleyError error) {
        ErrorMessage message = fromBody(error, ErrorMessage.class);
        return message != null ? message : new ErrorMessage();
    }

    private static <T> T fromBody(VolleyError error, Class<T> type) {
        try {
            // Only a JSON parse failure is turned into null. Other runtime exceptions from the
            // mapping pass through.
            return JsonUtils.fromJson(body(error), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String body(VolleyError error) {
        // Without a response or its bytes there is nothing to parse, for example on a timeout or a
        // failed connection.
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            // Decodes with the response's declared charset, so non-ASCII messages survive.
            return new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
