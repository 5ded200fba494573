package com.elratia.common.client.components.date.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is a collection of CalendarCell date objects.
 *
 */
public class CalendarDays extends CellCollection {
    private List<ICalendarSelectionChangeListener> selectionChangeListeners = new ArrayList<ICalendarSelectionChangeListener>();

    public CalendarDays() {

    }

    /**
     * Add a calendar cell to the collection.
     */
    public void add(CalendarDayCell calendarCell) {
        // Each cell gets its own listener so selected and special changes on any cell reach the
        // selection change listeners registered on this collection.
        calendarCell.addPropertyChangeListener(new CellPropertyChangeListener());
        cellList.add(calendarCell);
    }

    /**
     * Returns the selected dates in list order; the array is empty, never null, when nothing is
     * selected.
     */
    public Date[] getSelectedDates() {
        List<Date> selectedDateList = new ArrayList<Date>();
        Iterator iter = cellList.iterator();
        CalendarDayCell calendarCell;
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            if (calendarCell.isSelected()) {
                selectedDateList.add(calendarCell.getDate());
            }
        }

        Date[] selectedDates = new Date[selectedDateList.size()];
        for (int i = 0; i < selectedDates.length; i++) {
            selectedDates[i] = selectedDateList.get(i);
        }
        return selectedDates;
    }

    /**
     * Returns the special dates in list order; the array is empty, never null, when no cell is
     * special.
     */
    public Date[] getSpecialDates() {
        List<Date> specialDateList = new ArrayList<Date>();
        Iterator iter = cellList.iterator();
        CalendarDayCell calendarCell;
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            if (calendarCell.isSpecial()) {
                specialDateList.add(calendarCell.getDate());
            }
        }

        Date[] specialDates = new Date[specialDateList.size()];
        for (int i = 0; i < specialDates.length; i++) {
            specialDates[i] = specialDateList.get(i);
        }
        return specialDates;
    }

    /**
     * Get the calendar cell based on the mouse location.
     *
     * @param   x       	the X position of the mouse.
     * @param   y       	the Y position of the mouse.
     * @return 	the calendar cell, if found (otherwise null) 
     */
    public CalendarDayCell getCalendarCell(int x, int y) {
        return (CalendarDayCell) getCell(x, y);
    }

    /**
     * 	Toggle the selection or de-selection of the currently focused cell. 
     */
    public boolean toggleFocusedCalendarCellSelection() {
        if (currentlyFocusedCell == null) {
            return false;
        }
        currentlyFocusedCell.setSelected(!currentlyFocusedCell.isSelected());
        return true;

    }

    /**
     * 	Toggle the special selection or special de-selection of the currently focused
     * cell. 
     */
    public boolean toggleFocusedCalendarCellSpecialSelection() {
        if (currentlyFocusedCell == null) {
            return false;
        }
        currentlyFocusedCell.setSpecial(!currentlyFocusedCell.isSpecial());
        return true;
    }

    /**
     * Get the first CalendarCell in the collection.
     */
    public CalendarDayCell getFirstCalendarCell() {
        // Throws IndexOutOfBoundsException on an empty collection.
        return (CalendarDayCell) cellList.get(0);
    }

    /**
     * Get the last CalendarCell in the collection.
     */
    public CalendarDayCell getLastCalendarCell() {
        return getCalendarCell(getIndexOfLastCalendarCell());
    }

    /**
     * Get the CalendarCell based on the index.
     */
    private CalendarDayCell getCalendarCell(int index) {
        return (CalendarDayCell) getCell(index);
    }

    /**
     * Set the currently focused cell to the one above, unless the selection 
     * will go outside the calendar collection.
     */
    public void gotoCellAbove() {
        // The index is -1 when no cell has focus, so getCalendarCell would then throw; rows are
        // seven cells wide, and on the top row focus stays where it is.
        int indexOfCellAbove = getIndexOfCurrentlySelectedCell();
        if (indexOfCellAbove - 7 >= 0) {
            indexOfCellAbove = indexOfCellAbove - 7;
        }
        setCurrentlyFocusedCell(getCalendarCell(indexOfCellAbove));
    }

    /**
     * Set the currently focused cell to the one below, unless the selection
     * will go outside the calendar collection. 
     */
    public void gotoCellBelow() {
        int indexOfCellBelow = getIndexOfCurrentlySelectedCell();
        // Moving down only happens while a full row of seven remains below, e.g. with 42 cells
        // index 36 stays at 36 but index 34 goes to 41.
        if (indexOfCellBelow + 7 <= cellList.size() - 1) {
            indexOfCellBelow = indexOfCellBelow + 7;
        }
        setCurrentlyFocusedCell(getCalendarCell(indexOfCellBelow));
    }

    /**
     * Set the currently focused cell to the one to the left, unless the selection
     * will go outside the calendar collection. 
     */
    public void gotoCellLeft() {
        int indexOfCellLeft = getIndexOfCurrentlySelectedCell();
        // Focus does not wrap: at index 0 it stays on the first cell.
        if (indexOfCellLeft != 0) {
            indexOfCellLeft--;
        }
        setCurrentlyFocusedCell(getCalendarCell(indexOfCellLeft));
    }

    /**
     * Set the currently focused cell to the one to the right, unless the selection
     * will go outside the calendar collection. 
     */
    public void gotoCellRight() {
        int indexOfCellRight = getIndexOfCurrentlySelectedCell();
        // Focus does not wrap: on the last cell it stays where it is.
        if (indexOfCellRight != getIndexOfLastCalendarCell()) {
            indexOfCellRight++;
        }
        setCurrentlyFocusedCell(getCalendarCell(indexOfCellRight));
    }

    /**
     * Get the index of the currently focused CalendarCell.
     */
    private int getIndexOfCurrentlySelectedCell() {
        return cellList.indexOf(currentlyFocusedCell);
    }

    /**
     * Get the index of the last calendar cell in the collection.
     */
    private int getIndexOfLastCalendarCell() {
        return cellList.size() - 1;
    }

    public void gotoFirstDayOfMonth() {
        // Requires a focused cell; if the first day of the month has no cell, getCell returns null
        // and setCurrentlyFocusedCell leaves the current cell focused.
        setCurrentlyFocusedCell(DateUtil.getFirstDateOfMonth(((CalendarDayCell) currentlyFocusedCell).getDate()));
    }

    public void gotoLastDayOfMonth() {
        setCurrentlyFocusedCell(DateUtil.getLastDateOfMonth(((CalendarDayCell) currentlyFocusedCell).getDate()));
    }

    /**
     * A date with no matching cell leaves focus unchanged, because null matches no cell in the
     * list.
     */
    protected void setCurrentlyFocusedCell(Date date) {
        setCurrentlyFocusedCell(getCell(date));
    }

    public void gotoFirstDayOfCalendar() {
        setCurrentlyFocusedCell(getFirstCalendarCell());
    }

    public void gotoLastDayOfCalendar() {
        setCurrentlyFocusedCell(getLastCalendarCell());
    }

    /**
     * 	Clear all selected dates.
     */
    public void clearAll() {
        CalendarDayCell calendarCell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            calendarCell.setSelected(false);
        }
    }

    /**
     * 	Clear all special dates
     */
    public void clearAllSpecial() {
        CalendarDayCell calendarCell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            calendarCell.setSpecial(false);
        }
    }

    /**
     * 	Clear all selected dates for a specific month.
     */
    public void clearMonth(int month) {
        // The cells of one month are taken to be contiguous, so the scan stops at the first cell
        // past the month once it has been found.
        CalendarDayCell calendarCell;
        boolean foundMonth = false;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            if (calendarCell.isInMonth(month)) {
                foundMonth = true;
                calendarCell.setSelected(false);
            }
            else if (foundMonth)
                break;
        }
    }

    /**
     * 	Clear all special selected dates for a specific month.
     */
    public void clearMonthSpecial(int month) {
        // Like clearMonth, this stops at the first cell after the matching run of cells.
        CalendarDayCell calendarCell;
        boolean foundMonth = false;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            calendarCell = (CalendarDayCell) iter.next();
            if (calendarCell.isInMonth(month)) {
                foundMonth = true;
                calendarCell.setSpecial(false);
            }
            else if (foundMonth)
                break;
        }
    }

    /**
     * 	Get the calendar cell using the specified date.
     */
    public CalendarDayCell getCell(Date date) {
        // The first cell whose contains(date) is true wins; null when no cell holds the date.
        CalendarDayCell cell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            cell = (CalendarDayCell) iter.next();
            if (cell.contains(date)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * 	Toggle the selection of the cells found using the specified dates.
     */
    public void selectCells(Date[] dates, boolean exclusiveSelection) {
        // With exclusiveSelection each date clears every other cell, so only the last date found
        // stays selected; without it each found cell flips, and a date given twice ends unchanged.
        if (dates != null) {
            Cell cell;
            for (int i = 0; i < dates.length; i++) {
                cell = getCell(dates[i]);
                if (cell != null) {
                    toggleCell(cell, exclusiveSelection);
                }
            }
        }
    }

    /**
     * 	Unselect a cell using the specified date.
     */
    public void unselectCell(Date date) {
        Cell cell = getCell(date);
        if (cell != null) {
            cell.setSelected(false);
        }
    }

    /**
     * 	Toggle the special selection of the cells found using the specified dates.
     */
    public void selectSpecialCells(Date[] dates, boolean exclusiveSelection) {
        // As in selectCells, exclusive mode leaves only the last matching date special.
        if (dates != null) {
            Cell cell;
            for (int i = 0; i < dates.length; i++) {
                cell = getCell(dates[i]);
                if (cell != null) {
                    toggleSpecialCell(cell, exclusiveSelection);
                }
            }
        }
    }

    /**
     * 	Unselect a special cell using the specified date.
     */
    public void unselectSpecialCell(Date date) {
        Cell cell = getCell(date);
        if (cell != null) {
            cell.setSpecial(false);
        }
    }

    public void gotoSameDayOfLastMonth() {
        // Focus only moves if the target date has a cell in this collection; otherwise it stays
        // put.
        CalendarDayCell lastDateCell = getCell(DateUtil.getSameDateOfPreviousMonth(((CalendarDayCell) currentlyFocusedCell).getDate()));
        if (lastDateCell != null) {
            setCurrentlyFocusedCell(lastDateCell);
        }
    }

    public void gotoSameDayOfNextMonth() {
        CalendarDayCell nextDateCell = getCell(DateUtil.getSameDateOfNextMonth(((CalendarDayCell) currentlyFocusedCell).getDate()));
        if (nextDateCell != null) {
            setCurrentlyFocusedCell(nextDateCell);
        }
    }

    public boolean focusCell(int x, int y) {
        Cell cell = getCell(x, y);
        if (cell == null) {
            return false;
        }
        else {
            setCurrentlyFocusedCell(cell);
            return true;
        }
    }

    public void addSelectionChangeListener(ICalendarSelectionChangeListener listener) {
        selectionChangeListeners.add(listener);
    }

    /**
     * Relies on each cell holding a Date object and on the new value being a Boolean; any property
     * name other than "special" is reported as a selection change.
     */
    private class CellPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // forward selected and special changes to the registered listeners
            Iterator iter = selectionChangeListeners.iterator();
            ICalendarSelectionChangeListener listener;
            while (iter.hasNext()) {
                listener = (ICalendarSelectionChangeListener) iter.next();
                Date selection = (Date) ((Cell) evt.getSource()).getObject();
                Boolean value = (Boolean) evt.getNewValue();
                if (evt.getPropertyName().equals("special")) {
                    listener.specialSelectionChanged(new CalendarSelectionChangeEvent(selection, value));
                }
                else {
                    listener.selectionChanged(new CalendarSelectionChangeEvent(selection, value));
                }
            }
        }
    }
}
