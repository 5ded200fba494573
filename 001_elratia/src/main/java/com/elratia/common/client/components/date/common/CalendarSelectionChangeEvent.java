package com.elratia.common.client.components.date.common;

import java.util.Date;

/**
 * Tells that a date of a calendar was selected or unselected (or made special or not special).
 */
public class CalendarSelectionChangeEvent
{
	private final Date date;
	/**
	 * May be null. isSelected reads null as false.
	 */
	private final Boolean selected;

	public CalendarSelectionChangeEvent(Date date, Boolean selected)
	{
		this.date = date;
		this.selected = selected;
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * @return true when the date is now selected (or special), false when it no longer is
	 */
	public boolean isSelected()
	{
		// Reads a null flag as false.
		return selected != null && selected.booleanValue();
	}
}
