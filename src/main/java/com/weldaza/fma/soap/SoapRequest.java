/*
 * Base for SOAP calls, sent as Volley POSTs to the SOAP base URL plus an action path. Subclasses
 * supply the SOAPAction header, an XML body built from a session and the request data, and a
 * parser factory. The reply XML is parsed with that factory and checked by validateResponse before
 * delivery, and any failure on the way becomes a ParseError. Results and errors are both dropped
 * once the request is canceled.
 */
package com.weldaza.fma.soap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.parse.ResponseParser;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.session.ApiSession;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.cache.ApiManager;
import d.a.a_2;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class SoapRequest<P, R extends BaseMindBodyResponse> extends BaseApiRequest<R> {

    /**
     * Captured from Application when the request is built, so the body is built later with that
     * session.
     */
    protected ApiSession session;
    private P requestData;
    private Response.Listener<R> listener;
    /**
     * False unless a subclass calls setExpectSuccess(true), in which case any unsuccessful
     * response counts as an error.
     */
    private boolean expectSuccess;

    @Override
    protected void deliverResponse(R response) {
        // Routed through deliverResult so the cancellation check also covers successes.
        deliverResult(response);
    }

    /**
     * The error listener comes before the success listener here, the reverse of RestRequest.
     */
    public SoapRequest(String action, P requestData, Response.ErrorListener errorListener, Response.Listener<R> listener) {
        // soapUrl and action are joined with no separator added.
        super(Method.POST, ApiEndpoints.getInstance().soapUrl + action, errorListener);
        this.listener = listener;
        expectSuccess = false;
        session = Application.getInstance().getContact2();
        this.requestData = requestData;
        // 30000 ms timeout with 0 retries, so a timed-out POST is never resent.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = ApiEndpoints.soapHeaders();
        // The action header is added before addAuthHeaders runs on the same map.
        headers.put("SOAPAction", getSoapAction());

        ApiEndpoints.addAuthHeaders(headers);

        // Only the header names are passed to a_2.b, not their values.
        a_2.b("Request Headers = \n%1$s", headers.keySet());
        return headers;
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // createSoapBody runs on every getBody call, including the one in parseNetworkError.
        String body = createSoapBody(session, requestData);
        if(body != null) {
            try {
                // UTF-8 bytes match the charset declared in getBodyContentType.
                return body.getBytes("UTF-8");
            } catch(UnsupportedEncodingException ignored) {
            }
        }

        // Returns the base body when createSoapBody gives null.
        return super.getBody();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // logging of errors
        try {
            // Rebuilds the body through getBody instead of reusing the bytes sent.
            a_2.b("SOAP Request = \n %1$s", new String(getBody(), "UTF-8"));
        } catch(AuthFailureError | UnsupportedEncodingException e) {
            // the body is only logged, so failures are skipped
        }

        return super.parseNetworkError(error);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        a_2.b(toString());
        // responseReceived is inherited and set before parsing, so it is true even when parsing
        // fails.
        responseReceived = true;

        R result;
        try {
            // No default charset is passed, so Volley's own default applies when Content-Type
            // names none, unlike RestRequest's UTF-8.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            a_2.b("Response = \n%1$s", xml);
            StringReader reader = new StringReader(xml);

            ParserFactory<R> parserFactory = createParser();
            // The factory supplies both the expected response type and the parser for it.
            result = ResponseParser.parse(reader, parserFactory.getResponseType(), parserFactory);
            validateResponse(result);

        } catch(AlertMessage e) {
            // The AlertMessage code is used as an HTTP status. A missing or non-numeric code such as
            // "MindBody.UnexpectedServerResponse" is reported as a ParseError without a status.
            int statusCode;
            try {
                statusCode = Integer.valueOf(e.getCode());
            } catch(NumberFormatException nfe) {
                return Response.error(new ParseError(e));
            }
            // For code "401" the error carries a NetworkResponse with status 401 and the original
            // body, headers and notModified flag.
            NetworkResponse newResponse = new NetworkResponse(statusCode, response.data, response.headers, response.notModified);
            return Response.error(new ParseError(newResponse));
        } catch(Exception e) {
            return Response.error(new ParseError(e));
        }

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
    
    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    // Avoids calling onErrorResponse if the request has been cancelled.
    @Override
    public void deliverError(VolleyError volleyError) {
        if(!isCanceled()) {
            super.deliverError(volleyError);
        }
    }

    protected void deliverResult(R result) {
        // A null listener or a canceled request means nothing is delivered.
        if(listener != null && !isCanceled()) {
            listener.onResponse(result);
        }
    }

    /**
     * Subclasses supply the parser, the SOAPAction value and the XML body; returning null from
     * createSoapBody falls back to the base body.
     */
    protected abstract ParserFactory<R> createParser();
    protected abstract String getSoapAction();
    protected abstract String createSoapBody(ApiSession session, P requestData);

    private void validateResponse(BaseMindBodyResponse response) throws AlertMessage {

        String code = null;
        String message = null;

        boolean errorInResponse = false;
        // A null parse result gets a fixed code that is not numeric, so parseNetworkResponse
        // reports it without a status.
        if(response == null) {
            code = "MindBody.UnexpectedServerResponse";
            message = "Unexpected server response";
            errorInResponse = true;
        } else if((expectSuccess && !response.isSuccess()) || "9999".equals(response.getErrorCode())) {
            code = response.getErrorCode();
            message = response.getMessage();
            errorInResponse = true;
        }

        if(errorInResponse) {
            // The code given to AlertMessage is later read as an HTTP status.
            throw new AlertMessage(String.format("Error in response for action = %1$s", getSoapAction()), code, message);
        }
    }

    protected void setExpectSuccess(boolean expectSuccess) {
        this.expectSuccess = expectSuccess;
    }
    
    public void send() {
    	// Queued through ApiManager with the application instance, not added directly to the queue
    	// as in RestRequest.
    	ApiManager.getInstance().enqueueRequest(this, Application.getInstance());
    }
}
