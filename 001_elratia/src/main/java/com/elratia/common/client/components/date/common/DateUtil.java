package com.elratia.common.client.components.date.common;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates of the calendars. Every date is the start (midnight) of its day, so dates of the same day
 * are equal; months run from 1 to 12, and a month past 12 goes on into the next year. The GMT
 * methods work in GMT, the others in the default time zone.
 */
public class DateUtil
{
	/**
	 * GMT dates differ from local ones unless the default zone is GMT. At GMT-5, GMT midnight is
	 * 19:00 on the local day before.
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	private DateUtil()
	{
	}

	private static Calendar calendar(TimeZone zone)
	{
		// A null zone means the default time zone.
		return zone == null ? Calendar.getInstance() : Calendar.getInstance(zone);
	}

	private static Date getDate(int year, int month, int day, TimeZone zone)
	{
		Calendar cal = calendar(zone);
		// Clearing resets the time fields, so the result is midnight. Without it, the current time
		// of day would remain.
		cal.clear();
		// Calendar counts months from 0, hence month - 1. Being lenient, it rolls over: month 13
		// of year Y is January of Y+1, and day 0 is the last day of the month before.
		cal.set(year, month - 1, day);
		return cal.getTime();
	}

	/** Midnight at the start of the date's day. */
	private static Calendar startOfDay(Date date, TimeZone zone)
	{
		Calendar cal = calendar(zone);
		cal.setTime(date);
		// HOUR_OF_DAY rather than HOUR, so afternoon times reset to midnight too.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * A date of January 31 plus one month gives the last day of February.
	 */
	private static Date addMonths(Date date, int months, TimeZone zone)
	{
		// Calendar keeps the day of month, or takes the last day of a shorter month.
		Calendar cal = startOfDay(date, zone);
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	private static Date addYearsToToday(int years, TimeZone zone)
	{
		// Counts from today's midnight, so the result is also a midnight.
		Calendar cal = startOfDay(new Date(), zone);
		cal.add(Calendar.YEAR, years);
		return cal.getTime();
	}

	private static Date getDayOfMonth(Date date, boolean last, TimeZone zone)
	{
		Calendar cal = startOfDay(date, zone);
		// The last day follows the month: 28 or 29 for February, otherwise 30 or 31.
		cal.set(Calendar.DAY_OF_MONTH, last ? cal.getActualMaximum(Calendar.DAY_OF_MONTH) : 1);
		return cal.getTime();
	}

	public static Date getDate(int year, int month, int day)
	{
		return getDate(year, month, day, null);
	}

	public static Date getDateGMT(int year, int month, int day)
	{
		return getDate(year, month, day, GMT);
	}

	public static Date getTodaysDate()
	{
		return startOfDay(new Date(), null).getTime();
	}

	public static Date getTodaysDateGMT()
	{
		return startOfDay(new Date(), GMT).getTime();
	}

	public static Date get20YearsAfterTodayDate()
	{
		return addYearsToToday(20, null);
	}

	public static Date get20YearsAfterTodayDateGMT()
	{
		return addYearsToToday(20, GMT);
	}

	public static Date get80YearsBeforeTodayDate()
	{
		return addYearsToToday(-80, null);
	}

	public static Date get80YearsBeforeTodayDateGMT()
	{
		return addYearsToToday(-80, GMT);
	}

	public static Date getFirstDateOfMonth(Date date)
	{
		return getDayOfMonth(date, false, null);
	}

	public static Date getFirstDateOfMonthGMT(Date date)
	{
		return getDayOfMonth(date, false, GMT);
	}

	public static Date getLastDateOfMonth(Date date)
	{
		return getDayOfMonth(date, true, null);
	}

	public static Date getLastDateOfMonthGMT(Date date)
	{
		return getDayOfMonth(date, true, GMT);
	}

	public static int getNumberOfDaysInMonth(Date date)
	{
		// Gives 28 to 31, counted in the default zone.
		return startOfDay(date, null).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getNumberOfDaysInMonthGMT(Date date)
	{
		return startOfDay(date, GMT).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static Date getSameDateOfNextMonth(Date date)
	{
		return addMonths(date, 1, null);
	}

	public static Date getSameDateOfNextMonthGMT(Date date)
	{
		return addMonths(date, 1, GMT);
	}

	public static Date getSameDateOfPreviousMonth(Date date)
	{
		return addMonths(date, -1, null);
	}

	public static Date getSameDateOfPreviousMonthGMT(Date date)
	{
		return addMonths(date, -1, GMT);
	}
}
