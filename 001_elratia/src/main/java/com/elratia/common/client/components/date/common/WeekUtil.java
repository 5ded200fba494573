package com.elratia.common.client.components.date.common;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Week days as the calendars lay them out: one column per day, Sunday first. Day names are the
 * short names of the default locale, as DateFormatter's "EEE" format gives them.
 */
public class WeekUtil
{
	/**
	 * Indexed by the Calendar day constants, SUNDAY 1 to SATURDAY 7; index 0 is unused. The array
	 * is read once when the class loads, so later changes of the default locale are not seen.
	 */
	private static final String[] SHORT_WEEKDAYS = new DateFormatSymbols().getShortWeekdays();

	private WeekUtil()
	{
	}

	/**
	 * @param dayName
	 *            the short name of a day of the week
	 * @return true for Monday to Friday
	 */
	public static boolean isWeekDay(String dayName)
	{
		return !dayName.equals(SHORT_WEEKDAYS[Calendar.SATURDAY]) && !dayName.equals(SHORT_WEEKDAYS[Calendar.SUNDAY]);
	}

	/**
	 * @param column
	 *            the column of the day in the calendar, 0 for Sunday
	 * @return the heading of the column: the day's short name cut to two characters
	 */
	public static String getDayHeading(int column)
	{
		// Column 0 gives Sunday and 6 gives Saturday; other columns fall outside the array. A
		// three-letter name such as "Wed" heads its column as "We".
		String name = SHORT_WEEKDAYS[Calendar.SUNDAY + column];
		return name.length() > 2 ? name.substring(0, 2) : name;
	}

	/**
	 * @param dayName
	 *            the short name of a day of the week
	 * @return the column of the day in the calendar, 0 for Sunday, or -1 for an unknown name
	 */
	public static int getCalendarCellNumberInWeek(String dayName)
	{
		// Names are compared exactly, case included.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
		{
			if (SHORT_WEEKDAYS[day].equals(dayName))
				return day - Calendar.SUNDAY;
		}
		return -1;
	}
}
