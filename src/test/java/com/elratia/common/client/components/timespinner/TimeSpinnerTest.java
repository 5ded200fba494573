/*
 * Checks how TimeSpinner parses digit strings typed without delimiters, and how the spinners place
 * a typed time on another date. D is the delimiter TimeSpinner reports, so the inputs match it
 * whatever it is.
 */
package com.elratia.common.client.components.timespinner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Typed times: digits without delimiters, and the time put on a given date.
 */
class TimeSpinnerTest
{
	private static final String D = TimeSpinner.getDelimiter();

	/**
	 * All three parts are joined into one string, so a failure shows the whole time at once.
	 */
	private static void assertTime(int hour, int minute, int second, TimeSpinnerTimeHHMMSS time)
	{
		assertEquals(hour + ":" + minute + ":" + second,
			time.getHourValue() + ":" + time.getMinuteValue() + ":" + time.getSecondValue());
	}

	@Test
	void readsTypedDigitsAsHoursMinutesAndSeconds()
	{
		// Digits are taken from the right in pairs: 123 gives 23 seconds, 1 minute and no hours,
		// and 12345 gives 1:23:45.
		assertTime(0, 1, 23, TimeSpinnerTimeParserHHMMSS.parse("123", D));
		assertTime(0, 12, 34, TimeSpinnerTimeParserHHMMSS.parse("1234", D));
		assertTime(1, 23, 45, TimeSpinnerTimeParserHHMMSS.parse("12345", D));
		assertTime(1, 2, 3, TimeSpinnerTimeParserHHMMSS.parse("1" + D + "2" + D + "3", D));
	}

	@Test
	void putsTheTypedTimeOnTheGivenDate() throws ParseException
	{
		Date tenThirty = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30, 0).getTime();

		TimeSpinnerHHMMSS withSeconds = new TimeSpinnerHHMMSS("0" + D + "00" + D + "00");
		withSeconds.setTime("2" + D + "45" + D + "10");
		// The date of tenThirty is kept and its time replaced, so 10:30 on 5 March becomes
		// 2:45:10.
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 2, 45, 10).getTime(), withSeconds.getTime(tenThirty));

		TimeSpinner spinner = new TimeSpinner();
		spinner.setTime("2" + D + "45");
		// Given only hours and minutes, the plain spinner sets the seconds to zero.
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 2, 45, 0).getTime(), spinner.getTime(tenThirty));
	}
}
