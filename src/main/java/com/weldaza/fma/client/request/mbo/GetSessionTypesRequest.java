/*
 * Builds a SOAP call to the data service's FunctionDataXml operation for the GetSessionTypes
 * function, with one parameter carrying the caller's program IDs. The body is fixed when the
 * request is constructed. The overrides give the body text, the shared action value and a parser
 * that yields a GetSessionTypesResponse.
 */
package com.weldaza.fma.client.request.mbo;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.FunctionDataXmlParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.FunctionDataXmlBody;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

import java.util.Collections;

/**
 * Fetches the bookable appointment types of an appointments tab (its program IDs, comma
 * separated) through the GetSessionTypes function of the FunctionDataXml SOAP operation.
 */
public class GetSessionTypesRequest extends SoapRequest<FunctionDataXmlBody, GetSessionTypesResponse> {

	public GetSessionTypesRequest(String programIds, Response.ErrorListener errorListener,
			Response.Listener<GetSessionTypesResponse> responseListener) {
		// The IDs go in unchanged as the single ProgramIDs entry, so a caller passing "1,4" sends
		// ProgramIDs = "1,4". singletonMap accepts a null value, which is then handed on to the
		// body builder as it is.
		super("/0_5/DataService.asmx", new FunctionDataXmlBody("GetSessionTypes",
				Collections.singletonMap("ProgramIDs", programIds)), errorListener, responseListener);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, FunctionDataXmlBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

	@Override
	protected ParserFactory<GetSessionTypesResponse> createParser() {
		// Unlike the other FunctionDataXml requests, this one reads its reply with the general
		// FunctionDataXmlParser rather than a parser made for this function.
		return FunctionDataXmlParser.getInstance();
	}
}
