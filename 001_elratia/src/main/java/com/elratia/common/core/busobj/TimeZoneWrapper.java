package com.elratia.common.core.busobj;

import java.util.TimeZone;

/**
 * A date or time value that knows the time zone it was taken in.
 */
public interface TimeZoneWrapper {

	/**
	 * The zone the value was taken in, which may differ from the local one.
	 */
	public TimeZone getTimeZone();
}
