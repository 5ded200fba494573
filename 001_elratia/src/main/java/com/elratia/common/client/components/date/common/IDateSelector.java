package com.elratia.common.client.components.date.common;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

/**
 * The component that shows a calendar: its model, its menu, and the colours and fonts the painter
 * draws it with.
 */
public interface IDateSelector
{
	public ICalendarModel getCalendarModel();

	public DateSelectorMenu getDateSelectorMenu();

	public void setMinDate(Date date);

	public void setMaxDate(Date date);

	/**
	 * Lets the painter decide whether to outline the focused cell.
	 */
	public boolean isFocusOwner();

	/**
	 * When true, the painter draws lines between the day cells.
	 */
	public boolean getShowGrid();

	public Font getTextFont();

	public Font getHeaderTextFont();

	public Color getHeaderTextColor();

	public Color getHeaderBackgroundColor();

	public Color getSelectedDayBackgroundColor();

	public Color getBackgroundColor();

	public Color getDisabledBackgroundColor();

	public Color getMenuBorderColor();

	public Color getMenuBackgroundColor();

	public Color getWeekDayTextColor();

	public Color getWeekEndTextColor();

	/**
	 * Colour of an arrow whose scrolling would pass the min or max date.
	 */
	public Color getOutsideRangeArrowColor();

	public Color getMouseOverArrowColor();

	public Color getArrowColor();
}
