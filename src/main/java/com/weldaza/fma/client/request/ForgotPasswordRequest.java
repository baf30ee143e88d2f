package com.weldaza.fma.client.request;

import com.android.volley.Response;
import com.weldaza.fma.client.parse.GenericResponseParser;
import com.weldaza.fma.client.parse.ParserFactory;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder;
import com.weldaza.fma.client.request.filter.SoapBodyBuilder.SendUserNewPasswordBody;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.soap.SoapRequest;

/**
 * Asks the studio's client service to email a new password to the given address, through the
 * SendUserNewPassword SOAP operation. Only the result status is read.
 */
public class ForgotPasswordRequest extends SoapRequest<SendUserNewPasswordBody, BaseMindBodyResponse> {

	public ForgotPasswordRequest(String email, Response.ErrorListener errorListener,
			Response.Listener<BaseMindBodyResponse> responseListener) {
		// Only the email is sent; no client ID is needed for this operation.
		super("/0_5/ClientService.asmx", new SendUserNewPasswordBody(email), errorListener,
				responseListener);

		// The caller reads isSuccess() itself and reports a failed status as an invalid email.
		setExpectSuccess(false);
	}

	@Override
	protected String createSoapBody(ApiSession apiSession, SendUserNewPasswordBody params) {
		return SoapBodyBuilder.build(apiSession, params);
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/SendUserNewPassword";
	}

	@Override
	protected ParserFactory<BaseMindBodyResponse> createParser() {
		// Reads only the common result fields. The element name must match the operation's result,
		// or ResponseParser finds nothing and returns null.
		return new GenericResponseParser("SendUserNewPasswordResult");
	}
}
