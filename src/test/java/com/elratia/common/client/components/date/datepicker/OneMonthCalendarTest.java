/*
 * Drives OneMonthCalendar through a DatePickerModel set to a start date, then reads back day
 * cells, month cells and the selected date. calendarOn builds a new model and calendar for each
 * test, so no selection or scroll position carries over between tests. A day cell is looked up by
 * its date, and the lookup returns null for a day outside the month shown.
 */
package com.elratia.common.client.components.date.datepicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.client.components.date.common.CalendarDayCell;
import com.elratia.common.client.components.date.common.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The date picker's calendar model: one month of day cells, one selected date, and arrows that
 * scroll by month.
 */
class OneMonthCalendarTest
{
	/**
	 * The model's date is set before the calendar is built, and it fixes both the starting month
	 * and the selected day.
	 */
	private static OneMonthCalendar calendarOn(Date date)
	{
		DatePickerModel model = new DatePickerModel();
		model.setDate(date);
		return new OneMonthCalendar(model);
	}

	@Test
	void selectsOneDateAtATime()
	{
		OneMonthCalendar calendar = calendarOn(DateUtil.getDate(2024, 1, 31));
		assertEquals(1, calendar.getStartingMonth());
		assertEquals(2024, calendar.getStartingYear());
		assertTrue(calendar.getDayCell(DateUtil.getDate(2024, 1, 31)).isSelected());

		// Selecting a new date clears the old cell, so only one cell is selected at a time.
		calendar.setSelectedDate(DateUtil.getDate(2024, 1, 15));

		assertTrue(calendar.getDayCell(DateUtil.getDate(2024, 1, 15)).isSelected());
		assertFalse(calendar.getDayCell(DateUtil.getDate(2024, 1, 31)).isSelected());
		assertEquals(DateUtil.getDate(2024, 1, 15), calendar.getSelectedDate());
	}

	@Test
	void arrowsScrollByMonthAcrossTheYear()
	{
		OneMonthCalendar calendar = calendarOn(DateUtil.getDate(2024, 12, 31));

		// Each arrow is reached through the month cell of the month now shown, found by the first
		// day of that month. December 2024 moves on to January 2025, which carries the year.
		calendar.getMonthCell(DateUtil.getDate(2024, 12, 1)).getRightArrowCell().performAction(0, 0);
		assertEquals(1, calendar.getStartingMonth());
		assertEquals(2025, calendar.getStartingYear());

		// Four steps back from January 2025 pass through December, November and October, ending on
		// September.
		calendar.getMonthCell(DateUtil.getDate(2025, 1, 1)).getLeftArrowCell().performAction(0, 0);
		calendar.getMonthCell(DateUtil.getDate(2024, 12, 1)).getLeftArrowCell().performAction(0, 0);
		calendar.getMonthCell(DateUtil.getDate(2024, 11, 1)).getLeftArrowCell().performAction(0, 0);
		calendar.getMonthCell(DateUtil.getDate(2024, 10, 1)).getLeftArrowCell().performAction(0, 0);
		assertEquals(9, calendar.getStartingMonth());

		// Scrolling shows another month without changing the selected date.
		assertEquals(DateUtil.getDate(2024, 12, 31), calendar.getSelectedDate());
	}

	@Test
	void holdsTheDaysOfALeapFebruary()
	{
		OneMonthCalendar calendar = calendarOn(DateUtil.getDate(2024, 2, 10));

		assertNotNull(calendar.getDayCell(DateUtil.getDate(2024, 2, 29)));
		// The calendar holds February only, so 1 March has no cell.
		assertNull(calendar.getDayCell(DateUtil.getDate(2024, 3, 1)));
	}

	@Test
	void refusesDatesPastTheMaximum()
	{
		Calendar late = Calendar.getInstance();
		late.add(Calendar.YEAR, 21);
		// Twenty-one years from today, with the Calendar month turned into the 1-based month
		// DateUtil takes.
		Date lateDate = DateUtil.getDate(late.get(Calendar.YEAR), late.get(Calendar.MONTH) + 1, late.get(Calendar.DAY_OF_MONTH));

		OneMonthCalendar calendar = calendarOn(lateDate);

		CalendarDayCell cell = calendar.getDayCell(lateDate);
		// The cell exists but is flagged out of range, and the model's date is not marked as
		// selected.
		assertTrue(cell.isOutsideRange());
		assertFalse(cell.isSelected());
	}
}
