package com.weldaza.fma.util;

import android.text.Html;

public class StringUtils {

	public StringUtils() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() <= 0;
	}

	/**
	 * Joins strings into one string, separated by delimiter
	 * @param strings String array of strings to join together.
	 * @param delimiter Delimiter to place between each string.
	 * @return A string of all the strings separated by the delimiter
	 */
	public static String join(String[] strings, String delimiter) {
		if(strings == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			sb.append(strings[i]);
			if (i < (strings.length - 1)) {
				sb.append(delimiter);
			}
		}
		return sb.toString();
	}

	/**
	 * Capitalizes the input string.
	 * @param value The string to capitalize.
	 * @return The passed-in string with the first letter capitalized and the remaining letters uncapitalized.
	 * If the string is empty (null or zero-length), an empty string will be returned.
	 */
	public static String capitalize(String value) {
		// Only the first character stays upper case and the rest is lower-cased: "hELLO" gives
		// "Hello".
		return isEmpty(value) ? "" : value.toUpperCase().charAt(0)
				+ value.toLowerCase().substring(1);
	}

	/**
	 * Strip HTML from a string. This will also decode and remove all html entities.
	 * @param passedString with HTML characters to remove.
	 * @return passedString with HTML characters removed.
	 */
	public static String stripHtml(String passedString) {
		if (passedString == null) {
			return null;
		}

		// Parsing strips tags and decodes entities, and entities left behind
		// are removed below.
		String answer = Html.fromHtml(passedString.trim()).toString().trim();

		// remove any remaining entities
		answer = answer.replaceAll("&[^\\s]*;", "");
		// Decoding twice catches text that was encoded twice.
		answer = Html.fromHtml(answer).toString().trim();
		answer = Html.fromHtml(answer).toString().trim();

		return answer;
	}

	public static int parseIntOrZero(String value) {
		int intValue = 0;
		try {
			// Null, an empty string, non-numeric text and values outside int range all give 0.
			intValue = Integer.valueOf(value);
		} catch (NumberFormatException ignored) { }

		return intValue;
	}
}
