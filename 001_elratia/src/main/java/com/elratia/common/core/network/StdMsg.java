package com.elratia.common.core.network;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Standard messages for the exceptions business objects throw on bad values, read from the
 * stdMsg_ texts of this package's bundle.
 */
public class StdMsg {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StdMsg.class);

	/**
	 * Only static members, so instances are never created.
	 */
	private StdMsg() {
	}

	/**
	 * Returns "&lt;field&gt; cannot be null.".
	 */
	public static String nullValue(String fieldName) {
		return rbh.getStdMsg("cannot_be_null", fieldName);
	}

	/**
	 * Returns "&lt;field&gt; value &lt;value&gt; is not valid.".
	 */
	public static String invalidValue(String fieldName, String value) {
		return rbh.getStdMsg("invalid_value", fieldName, value);
	}

	/**
	 * As above for a numeric value, shown without grouping separators.
	 */
	public static String invalidValue(String fieldName, int value) {
		return invalidValue(fieldName, String.valueOf(value));
	}
}
