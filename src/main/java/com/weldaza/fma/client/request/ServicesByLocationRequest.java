package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.GetServicesBody;
import com.weldaza.fma.model.GetServicesResponse;

/**
 * GetServices for the client: the services sold at the session's location, each with its
 * location, type group, description and category.
 */
public class ServicesByLocationRequest extends GetServicesRequest {

    public ServicesByLocationRequest(String clientId, Response.ErrorListener errorListener,
            Response.Listener<GetServicesResponse> responseListener) {
        // Only ClientID is set, so no class, session type or category filter is written. A null
        // clientId leaves ClientID out too.
        super(new GetServicesBody(null, null, null, clientId), errorListener, responseListener);
    }
}
