/*
 * Day-cell collection whose month-based keyboard moves use the GMT variants of the DateUtil
 * helpers. Each move reads the focused cell's date, so a cell must already be focused.
 */
package com.elratia.common.client.components.date.common;

public class CalendarDaysGMT extends CalendarDays
{
	public CalendarDaysGMT()
	{
		super();
	}

	public void gotoFirstDayOfMonth()
	{
		setCurrentlyFocusedCell(DateUtil.getFirstDateOfMonthGMT(((CalendarDayCell)currentlyFocusedCell).getDate()));
	}

	public void gotoLastDayOfMonth()
	{
		setCurrentlyFocusedCell(DateUtil.getLastDateOfMonthGMT(((CalendarDayCell)currentlyFocusedCell).getDate()));
	}

	public void gotoSameDayOfLastMonth()
	{
		// The target date is looked up among the cells, and focus stays where it is when that day
		// is not in the collection.
		CalendarDayCell lastDateCell = getCell(DateUtil.getSameDateOfPreviousMonthGMT(((CalendarDayCell)currentlyFocusedCell).getDate()));
		if (lastDateCell != null)
			setCurrentlyFocusedCell(lastDateCell);
	}

	public void gotoSameDayOfNextMonth()
	{
		CalendarDayCell nextDateCell = getCell(DateUtil.getSameDateOfNextMonthGMT(((CalendarDayCell)currentlyFocusedCell).getDate()));
		if (nextDateCell != null)
			setCurrentlyFocusedCell(nextDateCell);
	}
}
