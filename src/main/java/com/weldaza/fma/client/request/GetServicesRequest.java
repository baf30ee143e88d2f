/*
 * Sends GetServices to the sale service. Each public constructor fills one criterion of a
 * GetServicesBody and delegates to the package-private constructor, which
 * ServicesByLocationRequest also uses to pass a client ID. SoapBodyBuilder writes only the
 * criteria that are set, and GetServicesParser reads the reply.
 */
package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GetServicesParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetServicesBody;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Fetches the services that can be bought through the GetServices SOAP operation: those that pay
 * for a class, for an appointment's session type, or those of the given service categories.
 */
public class GetServicesRequest extends SoapRequest<GetServicesBody, GetServicesResponse> {

    public GetServicesRequest(int classId, Response.ErrorListener errorListener,
            Response.Listener<GetServicesResponse> responseListener) {
        // The int is boxed into a non-null Integer, so ClassID is always written, even for 0.
        this(new GetServicesBody(classId, null, null, null), errorListener, responseListener);
    }

    public GetServicesRequest(Appointment appointment, Response.ErrorListener errorListener,
            Response.Listener<GetServicesResponse> responseListener) {
        // An appointment whose session type is null gives a body with no criteria at all. The
        // appointment itself must not be null, because getSessionType is called on it.
        this(new GetServicesBody(null, appointment.getSessionType() != null ? appointment.getSessionType().getId() : null,
                null, null), errorListener, responseListener);
    }

    /**
     * The services of those categories; a null filter asks for all of them.
     */
    public GetServicesRequest(String[] serviceCategoryIds, Response.ErrorListener errorListener,
            Response.Listener<GetServicesResponse> responseListener) {
        // build trims each ID, so " 12" and "12" are written alike. An empty array writes an empty
        // ServiceCategoryIDs list, and a null entry throws NullPointerException in build.
        this(new GetServicesBody(null, null, serviceCategoryIds, null), errorListener, responseListener);
    }

    /**
     * This constructor is package-private so that subclasses in this package can pass a body with
     * any mix of criteria.
     */
    GetServicesRequest(GetServicesBody body, Response.ErrorListener errorListener,
            Response.Listener<GetServicesResponse> responseListener) {
        super("/0_5/SaleService.asmx", body, errorListener, responseListener);
    }

    @Override
    protected String createSoapBody(ApiSession apiSession, GetServicesBody params) {
        return SoapBodyBuilder.build(apiSession, params);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetServices";
    }

    @Override
    protected ParserFactory<GetServicesResponse> createParser() {
        return GetServicesParser.getInstance();
    }
}
