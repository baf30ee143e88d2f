/*
 * Models a server error whose "Message" field is itself a JSON string with an "error" member. The
 * text of that inner member decides the error type and, for a lockout, also holds the time the
 * lockout ends. Each call re-parses the inner JSON instead of caching it.
 */
package com.weldaza.fma.error;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ErrorResponse {
	/**
	 * Shape of the JSON nested inside the Message string.
	 */
	private static class ErrorBody {
		@SerializedName("error")
		public String error;
	}

	public enum ErrorType {
		INVALID_GRANT, UNAUTHORIZED_CLIENT, USER_LOCKED_OUT, UNKNOWN
	}


	@SerializedName("Message")
	private String message;


    private String parseErrorText() {
    	String errorText = null;
    	if (message != null) {

			Gson gson = new Gson();
			// The message string is parsed a second time to reach its inner "error" value.
			ErrorBody errorBody = gson.fromJson(message, ErrorBody.class);
			errorText = errorBody.error;
        }
    	return errorText;
    }

	public ErrorType getErrorType() {
		ErrorType errorType = ErrorType.UNKNOWN;

		String errorText = parseErrorText();
		// A missing message gives null text and so the UNKNOWN type.
		if (errorText != null) {
			if (errorText.equals("unauthorized_client")) {
				errorType = ErrorType.UNAUTHORIZED_CLIENT;
			}
			else if (errorText.equals("invalid_grant")) {
				errorType = ErrorType.INVALID_GRANT;
			}
			else if (errorText.startsWith("Current User is Locked out until ")) {
				errorType = ErrorType.USER_LOCKED_OUT;
			}
			else {
				errorType = ErrorType.UNKNOWN;
			}
		}

		return errorType;
	}

	public Date getLockoutTime() {
		Date date = null;
		if (getErrorType() == ErrorType.USER_LOCKED_OUT) {

			String errorText = parseErrorText();
			if (errorText != null) {
				String[] errorMessageParts = errorText.split(" ");
				// "Current User is Locked out until 9/01/2011 5:00:00 PM" splits into 9 words, and
				// indexes 6 to 8 give "9/01/2011 5:00:00 PM"; any other word count leaves the date
				// null.
				if (errorMessageParts.length == 9) {
					String datePart = errorMessageParts[6] + " " + errorMessageParts[7] + " " + errorMessageParts[8];

					// 9/01/2011 5:00:00 PM
					SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US);
					// The time is read in the America/Los_Angeles zone, whatever the device zone
					// is.
					format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

					try {
						date = format.parse(datePart);
					} catch (ParseException e) {
						// an unparseable date leaves the result null
					}
				}
			}
		}
		else {
			// Asking for a lockout time on any other error type is a caller error.
			throw new IllegalStateException();
		}

		return date;
	}
}
