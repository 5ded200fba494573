package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;

import java.util.Date;
import java.util.Iterator;

/**
 * This is a collection of CalendarMonthCell date objects.
 */
public class CalendarMonths extends CellCollection {
    private boolean showYear;

    public CalendarMonths() {
        super();
    }

    /**
     * Add a calendar month cell to the collection.
     */
    public void add(CalendarMonthCell calendarCell) {
        cellList.add(calendarCell);
        // Each added cell takes the collection's current showYear setting, so later additions stay
        // consistent with setShowYear.
        calendarCell.setShowYear(showYear);
    }

    /**
     * Get the calendar month cell based on the mouse location.
     *
     * @param   x       	the X position of the mouse.
     * @param   y       	the Y position of the mouse.
     * @return 	the calendar month cell, if found (otherwise null) 
     */
    public CalendarMonthCell getMonthCell(int x, int y) {
        return (CalendarMonthCell) getCell(x, y);
    }

    /**
     * 	Get the calendar cell using the specified date.
     */
    public CalendarMonthCell getCell(Date date) {
        CalendarMonthCell calendarMonthCell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarMonthCell = (CalendarMonthCell) iter.next();
            // Matches by Date.equals, so the date must equal the cell's date to the millisecond.
            if (calendarMonthCell.getDate().equals(date))
                return calendarMonthCell;
        }
        return null;
    }

    public void setShowYear(boolean showYear) {
        this.showYear = showYear;
        CalendarMonthCell calendarMonthCell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarMonthCell = (CalendarMonthCell) iter.next();
            calendarMonthCell.setShowYear(showYear);
        }
    }

    public boolean getShowYear() {
        return showYear;
    }

    /**
     * Only the first non-null month cell is consulted; its result is returned even when it is
     * null.
     */
    public ArrowCell getArrowCell(int x, int y) {
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            CalendarMonthCell calendarMonthCell = (CalendarMonthCell) iter.next();
            if (calendarMonthCell != null) {
                return calendarMonthCell.getArrowCell(x, y);
            }
        }
        return null;
    }

    /**
     * Like getArrowCell, only the first month cell is asked; an empty collection returns true.
     */
    public boolean focusArrowCell(int x, int y) {
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            CalendarMonthCell calendarMonthCell = (CalendarMonthCell) iter.next();
            if (calendarMonthCell != null) {
                return calendarMonthCell.focusArrowCell(x, y);
            }
        }
        return true;
    }
}
