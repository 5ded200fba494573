package com.elratia.common.core.busobj;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.TimeZone;

/**
 *
 * LocalizedTimestamp
 *
 * A LocalizedTimestamp is a wrapper for a timestamp which includes a timezone.
 *
 * The time zone is set to the local timezone of LocalizedDate when the
 * object is created.
 *
 */
public class LocalizedTimestamp extends Timestamp implements Serializable, TimeZoneWrapper
{
	private static final long serialVersionUID = 5547594811645161111L;

	/**
	 * Captured from LocalizedDate's local zone when the object is built; later calls to
	 * setLocalTimeZone do not change it.
	 */
	private TimeZone originalTimezone = LocalizedDate.LOCAL_TIMEZONE;

	public LocalizedTimestamp(Timestamp when)
	{
		// Only getTime() is passed on, so precision below the millisecond in the given Timestamp
		// is not copied.
		super(when.getTime());
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.busobj.TimeZoneWrapper#getTimeZone()
	 */
	@Override
	public TimeZone getTimeZone()
	{
		return originalTimezone;
	}

	/**
	 * Overrides the default java.util.Date.toString implementation
	 * and formats the date with DateTranslator.
	 */
	@Override
	public String toString()
	{
		return LocalizedDate.toString(this, getTimeZone());
	}
}
