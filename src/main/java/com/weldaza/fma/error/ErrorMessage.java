/*
 * Turns a Volley error into alert text. It starts from a generic network error string and, when
 * the error carries a response body, parses that body as JSON into an ErrorResponse. The error
 * type then selects an invalid-login message or a lockout message, and the lockout message embeds
 * the lockout time formatted for the device locale.
 */
package com.weldaza.fma.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ErrorMessage extends AlertMessage {

	public ErrorMessage(VolleyError error) {
		// messageFor is static so the text can be built before the superclass constructor runs.
		super(messageFor(error));
	}

	private static String messageFor(VolleyError error) {
		String message = Application.getInstance().getString(R.string.network_operation_error);

		// With no error or no network response, the generic network message is returned.
		if ((error != null) && (error.networkResponse != null)) {
			ErrorResponse parsedError = ErrorMessage.parseErrorResponse(error.networkResponse);

			if (parsedError != null) {
				switch (parsedError.getErrorType()) {
				case INVALID_GRANT:
				case UNAUTHORIZED_CLIENT:
					message = Application.getInstance().getString(R.string.dialog_invalid_login_message);
					break;

				case USER_LOCKED_OUT:
					String formattedDate = formatLockoutTime(parsedError);
					message = Application.getInstance().getString(R.string.dialog_invalid_login_locked_out_message,
							formattedDate);
					break;

				// UNKNOWN and any other type keep the generic network message.
				default:
				}
			}
		}

		return message;
	}

	private static ErrorResponse parseErrorResponse(NetworkResponse networkResponse) {
		ErrorResponse parsedError = null;
		// A missing or zero-length body yields null, which messageFor treats like an unparsed
		// error.
		if ((networkResponse != null) && (networkResponse.data != null) && (networkResponse.data.length != 0)) {
			Gson gson = new Gson();
			// new String(byte[]) decodes with the platform default charset.
			String jsonStr = new String(networkResponse.data);
			try {
				parsedError = gson.fromJson(jsonStr, ErrorResponse.class);
			} catch (JsonParseException e) {
				parsedError = null;
			}

		}

		return parsedError;
	}

	/**
	 * getLockoutTime throws IllegalStateException unless the type is USER_LOCKED_OUT, so callers
	 * must check the type first, as messageFor does.
	 */
	public static String formatLockoutTime(ErrorResponse errorResponse) {
		// An empty string is returned when the lockout time cannot be parsed.
		String formattedDate = "";

		Date lockoutTime = errorResponse.getLockoutTime();
		if (lockoutTime != null) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
					Locale.getDefault());
			formattedDate = dateFormat.format(lockoutTime);
		}

		return formattedDate;
	}
}
