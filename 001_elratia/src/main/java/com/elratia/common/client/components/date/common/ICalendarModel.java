package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;

import java.util.Date;

/**
 * The model of a calendar: the months and days it shows, which days are selected or special, the
 * focused day, and the arrows that scroll it. Points (x, y) are in the coordinates the painter laid
 * the cells out in.
 */
public interface ICalendarModel
{
	public int getStartingMonth();

	public int getStartingYear();

	public void setStartingDate(Date date);

	public Date getStartingDate();

	public void setMaxDate(Date date);

	public void setMinDate(Date date);

	public boolean isSelected(int x, int y);

	public CalendarDayCell getDayCell(Date date);

	public CalendarMonthCell getMonthCell(Date date);

	/**
	 * @return text naming the month at the point
	 */
	public String getMonthText(int x, int y);

	public boolean focusCell(int x, int y);

	/**
	 * Toggles the selection of the day at the point. isDragging marks calls made while the mouse
	 * drags across cells, as opposed to a single click.
	 */
	public CalendarDayCell toggleCell(int x, int y, boolean isDragging);

	public CalendarDayCell toggleCell(int x, int y);

	public void toggleCell(Date date);

	public void unselectCell(Date date);

	/**
	 * Same as toggleCell, but for the special dates, which are kept apart from the selected ones.
	 */
	public CalendarDayCell toggleSpecialCell(int x, int y, boolean isDragging);

	public CalendarDayCell toggleSpecialCell(int x, int y);

	public void toggleSpecialCell(Date date);

	public void unselectSpecialCell(Date date);

	/**
	 * Unselects every date.
	 */
	public void clearAll();

	/**
	 * Unselects the dates of the month at the point.
	 */
	public void clearMonth(int x, int y);

	/**
	 * The day that keyboard moves such as gotoCellRight start from.
	 */
	public CalendarDayCell getCurrentlyFocusedCell();

	public void gotoCellRight();

	public void gotoCellAbove();

	public void gotoCellBelow();

	public void gotoCellLeft();

	public void gotoPreviousSection();

	public void gotoNextSection();

	public void gotoFirstDayOfCalendar();

	public void gotoLastDayOfCalendar();

	public boolean toggleFocusedCalendarCellSelection();

	public boolean selectCurrentlyFocusedCalendarCell();

	public boolean toggleFocusedCalendarCellSpecialSelection();

	public void selectSpecialCurrentlyFocusedCalendarCell();

	public boolean getHasArrows();

	public ArrowCell getArrowCell(int x, int y);

	public ArrowCell getYearArrowCell(int x, int y);

	public boolean getHasYearArrows();

	public ArrowCell getLeftYearArrowCell();

	public ArrowCell getRightYearArrowCell();

	public void setShowYear(boolean showYear);

	public boolean getShowYear();

	public Date[] getSelectedDates();

	public void setSelectedDates(Date[] selectedDates);

	public Date[] getSpecialDates();

	public void setSpecialDates(Date[] specialDates);

	/**
	 * A listener hears of changes to both the selected and the special dates.
	 */
	public void addSelectionChangeListener(ICalendarSelectionChangeListener listener);

	/**
	 * Caps how many dates can be selected together.
	 */
	public void setMaxSelection(int maxSelection);
}
