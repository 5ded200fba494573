package com.elratia.common.as400.util;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;

/**
 * Small conversions shared by the jt400-backed managers.
 */
public class OS400Utilities {

	private OS400Utilities() {
	}

	/**
	 * Joins the messages of an AS400Exception as "ID: text" lines.
	 */
	public static String convertAS400ExceptionToString(AS400Exception ex) {
		// A null exception gives an empty string, not null.
		if (ex == null) {
			return "";
		}
		AS400Message[] messages = ex.getAS400MessageList();
		// Without a message list, the exception's own text is used.
		if (messages == null || messages.length == 0) {
			return ex.getMessage();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			// Lines are joined by '\n', with none after the last.
			sb.append(messages[i].getID()).append(": ").append(messages[i].getText());
		}
		return sb.toString();
	}

	/**
	 * Two-digit form of a date or time part: 7 gives "07".
	 */
	public static String convertIntToString(int value) {
		// Only 0-9 are padded: -3 stays "-3" and 123 stays "123".
		if (value >= 0 && value < 10) {
			return "0" + value;
		}
		return String.valueOf(value);
	}

	/**
	 * Reads a number attribute that the system returns as text; a blank, missing or special value
	 * (such as *JOB) gives 0.
	 */
	public static int convertObjectToInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			// " 42 " gives 42. Text outside the int range also gives 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
