package com.elratia.common.core.busobj;

import com.elratia.common.core.util.DateTranslator;

import java.io.Serializable;
import java.sql.Date;
import java.util.TimeZone;

/**
 *
 * LocalizedDate
 *
 * A LocalizedDate is a wrapper for a date which includes a timezone.
 *
 * By default, the time zone is set to the local system timezone. This
 * can be changed by calling setLocalTimeZone.
 *
 */
public class LocalizedDate extends Date implements Serializable, TimeZoneWrapper
{
	private static final long serialVersionUID = 5547594811645163333L;

	/**
	 * Read when each LocalizedDate, LocalizedTime or LocalizedTimestamp is built, so changing it
	 * later leaves existing objects with the zone they captured.
	 */
	static TimeZone LOCAL_TIMEZONE = TimeZone.getDefault();

	private TimeZone originalTimezone;

	/**
	 * Will create a localized date with the local timezone
	 * @param when The date to wrap with a timezone
	 */
	public LocalizedDate(long when)
	{
		this(when, LOCAL_TIMEZONE);
	}

	/**
	 * Will create a localized date with the specified timezone
	 * @param when The date to wrap with a timezone
	 * @param tz The timezone to wrap the date in (or null for local timezone)
	 */
	public LocalizedDate(long when, TimeZone tz)
	{
		super(when);
		// A null zone falls back to the current local zone, so getTimeZone never returns null.
		if (tz == null)
		{
			originalTimezone = LOCAL_TIMEZONE;
		}
		else
		{
			originalTimezone = tz;
		}
	}

	/**
	 * Will create a localized date with the local timezone
	 * @param when The date to wrap with a timezone
	 */
	public LocalizedDate(java.util.Date when)
	{
		this(when.getTime(), LOCAL_TIMEZONE);
	}

	/**
	 * Will create a localized date with the specified timezone
	 * @param when The date to wrap with a timezone
	 * @param tz The timezone to wrap the date in (or null for local timezone)
	 */
	public LocalizedDate(java.util.Date when, TimeZone tz)
	{
		this(when.getTime(), tz);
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
	 * Lets you set the time zone to use as the local timezone.
	 * @param tz The timezone to use or null for default
	 */
	public static void setLocalTimeZone(TimeZone tz)
	{
		if (tz == null)
		{
			LOCAL_TIMEZONE = TimeZone.getDefault();
		}
		else
		{
			LOCAL_TIMEZONE = tz;
		}
	}

	/**
	 * @return The local timezone, or the JVM default if none is set.
	 */
	public static TimeZone getLocalTimeZone()
	{
		if (LOCAL_TIMEZONE == null)
		{
			return TimeZone.getDefault();
		}

		return LOCAL_TIMEZONE;
	}



	/**
	 * Shifts the date by the difference between the JVM timezone offset and
	 * the date's own timezone offset (or the local timezone if it has none).
	 */
	public static void correctTime(java.util.Date date)
	{
		// Both offsets are taken at the date's own instant so daylight saving is applied for that
		// moment.
		TimeZone jvmTZ = TimeZone.getDefault();
		TimeZone serverTZ = LOCAL_TIMEZONE;
		if (date instanceof TimeZoneWrapper)
		{
			serverTZ = ((TimeZoneWrapper)date).getTimeZone();
		}

		long longTime = date.getTime();

		//	adjust the time value so that it gets formatted properly
		int jvmOffset = jvmTZ.getOffset(longTime);
		int serverOffset = serverTZ.getOffset(longTime);
		// Example: a JVM at UTC+1 and a server zone at UTC-5 give offsets 3600000 and -18000000,
		// so the time moves forward 21600000 ms (six hours). The date passed in is changed in
		// place.
		long when = longTime + jvmOffset - serverOffset;

		date.setTime(when);
	}

	/**
	 * Overrides the default java.util.Date.toString implementation
	 * and formats the date with DateTranslator.
	 */
	@Override
	public String toString()
	{
		return toString(this, getTimeZone());
	}


	/**
	 * Formats the date in the given timezone, appending the timezone ID
	 * when it differs from the local timezone.
	 */
	static String toString(java.util.Date when, TimeZone tz)
	{
		String base = DateTranslator.formatDateTime(when, tz);
		// The zone ID is appended only when it differs from the local zone, so dates in the local
		// zone print without a suffix.
		if (tz != null && !LOCAL_TIMEZONE.equals(tz))
		{
			base += " " + tz.getID();
		}
		return base;
	}
}
