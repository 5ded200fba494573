package com.elratia.common.core.busobj;

import java.io.Serializable;
import java.sql.Time;
import java.util.TimeZone;

/**
 *
 * LocalizedTime
 *
 * A LocalizedTime is a wrapper for a time which includes a timezone.
 *
 * The time zone is set to the local timezone of LocalizedDate when the
 * object is created.
 *
 */
public class LocalizedTime extends Time implements Serializable, TimeZoneWrapper
{
	private static final long serialVersionUID = 5547594811645162222L;

	/**
	 * Captured from LocalizedDate's local zone when the object is built; later calls to
	 * setLocalTimeZone do not change it.
	 */
	private TimeZone originalTimezone = LocalizedDate.LOCAL_TIMEZONE;

	public LocalizedTime(Time when)
	{
		// Only the millisecond value is copied from the given Time.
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
