package com.elratia.common.client.components.date.common;

/**
 * Listener of a calendar's selected and special dates.
 */
public interface ICalendarSelectionChangeListener
{
	/**
	 * Called after the selected dates change.
	 */
	public void selectionChanged(CalendarSelectionChangeEvent event);

	/**
	 * Called after the special dates change.
	 */
	public void specialSelectionChanged(CalendarSelectionChangeEvent event);
}
