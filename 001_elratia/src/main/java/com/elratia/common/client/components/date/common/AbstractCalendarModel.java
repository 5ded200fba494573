package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;

import java.util.Date;

/**
 * Base calendar model that forwards per-day selection, special state and keyboard focus to
 * calendarDays, and month arrows to calendarMonths. calendarDays is never assigned here, so a
 * subclass must set it before any cell method runs or those calls throw NullPointerException.
 */
public abstract class AbstractCalendarModel implements ICalendarModel {

  // List of months.
  public CalendarMonths calendarMonths = new CalendarMonths();

  // List of days.
  protected CalendarDays calendarDays;

  // The month that is the first month that is painted on the calendar.
  protected int startingMonth;

  // The year that corresponds with the starting month.
  protected int startingYear;

  // If this is set to true then selecting a day that is already in the list of
  // selected days will cause a deselection. If it is set to false then you can
  // have an unlimited number of selected dates. The first date chosen will no
  // longer be selected.
  protected boolean exclusiveSelection;

  // If this is set to true, there will be arrows on each of the individual
  // months so that the weeks can be scrolled. If it's set to false, there will
  // only be arrows on the calendar so that the months can be scrolled.
  protected boolean hasArrows;

  // If this is set to true, then the year will be painted in each individual
  // month. If it's set to false, the year will only be painted in the center of
  // the calendar.
  protected boolean showYear;

  // The maximum date that can be selected.
  protected Date maxDate;

  // The minimum date that can selected.
  protected Date minDate;

  // Left Year Arrow.
  protected ArrowCell leftYearArrowCell = new ArrowCell();

  // Right Year Arrow.
  protected ArrowCell rightYearArrowCell = new ArrowCell();

  // If this is set to true, then there will be arrows next to the year at the
  // top of the calendar. If it's false, then the only arrows are on the
  // individual months.
  protected boolean hasYearArrows;

  // The maximum number of elements that can be selected.
  protected int maxSelection = 366;

  /**
   * Gets the starting month that has been set on the calendar.
   */
  @Override
  public int getStartingMonth() {
    return startingMonth;
  }

  /**
   * Gets the starting year that has been set on the calendar.
   */
  @Override
  public int getStartingYear() {
    return startingYear;
  }

  /**
   * Determines if a given cell is selected.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   * @return Whether or not the cell is selected.
   */
  @Override
  public boolean isSelected(int x, int y) {
    // The coordinates can fall outside every day cell, for example in a heading or margin, so a
    // null cell is read as not selected.
    CalendarDayCell cell = calendarDays.getCalendarCell(x, y);
    if (cell != null) {
      return cell.isSelected();
    }
    return false;
  }

  /**
   * Gets the calendar cell associated with the given date.
   * 
   * @param date
   *          The date.
   * @return The cell associated with the given date.
   */
  @Override
  public CalendarDayCell getDayCell(Date date) {
    return calendarDays.getCell(date);
  }

  /**
   * Attempts to focus the cell at the given coordinates. Always returns false
   * by default.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   * @return Whether or not the cell could be focused.
   */
  @Override
  public boolean focusCell(int x, int y) {
    return false;
  }

  /**
   * Toggles the selection of the cell at the given coordinates.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   * @param isDragging
   *          A flag indicating whether or not the selection is occuring as a
   *          result of mouse dragging over the cell.
   */
  @Override
  public CalendarDayCell toggleCell(int x, int y, boolean isDragging) {
    // The cast is needed because calendarDays returns a general cell type; exclusiveSelection is
    // passed so the toggle follows the same single or multiple selection rule as every other entry
    // point.
    return (CalendarDayCell) calendarDays.toggleCell(x, y, isDragging, exclusiveSelection);
  }

  /**
   * Toggles the selection of the cell at the given coordinates.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   */
  @Override
  public CalendarDayCell toggleCell(int x, int y) {
    // A plain click is treated as a non-dragging toggle.
    return toggleCell(x, y, false);
  }

  /**
   * Toggles the selection of the cell with the given date.
   * 
   * @param date
   *          The date of the cell.
   */
  @Override
  public void toggleCell(Date date) {
    // Despite its name, this selects by date through selectCells rather than flipping the cell's
    // state, and it applies the exclusiveSelection rule.
    calendarDays.selectCells(new Date[] { date }, exclusiveSelection);
  }

  @Override
  public void unselectCell(Date date) {
    calendarDays.unselectCell(date);
  }

  /**
   * Toggles the special state of the cell at the given coordinates.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   * @param isDragging
   *          A flag indicating whether or not the special state is toggled as a
   *          result of mouse dragging over the cell.
   */
  @Override
  public CalendarDayCell toggleSpecialCell(int x, int y, boolean isDragging) {
    // Special state follows the same exclusiveSelection rule as normal selection.
    return (CalendarDayCell) calendarDays.toggleSpecialCell(x, y, isDragging, exclusiveSelection);
  }

  /**
   * Toggles the special state of the cell at the given coordinates.
   * 
   * @param x
   *          The x-coordinate of the cell.
   * @param y
   *          The y-coordinate of the cell.
   */
  @Override
  public CalendarDayCell toggleSpecialCell(int x, int y) {
    return toggleSpecialCell(x, y, false);
  }

  /**
   * Toggles the special state of the cell with the given date.
   * 
   * @param date
   *          The date of the cell.
   */
  @Override
  public void toggleSpecialCell(Date date) {
    calendarDays.selectSpecialCells(new Date[] { date }, exclusiveSelection);
  }

  @Override
  public void unselectSpecialCell(Date date) {
    calendarDays.unselectSpecialCell(date);
  }

  /**
   * Sets the starting date of the calendar. Does nothing by default.
   * 
   * @param date
   *          The starting date.
   */
  @Override
  public void setStartingDate(Date date) {
  }

  /**
   * Returns the starting date of the calendar.
   * 
   * @return The starting date.
   */
  @Override
  public Date getStartingDate() {
    // This is rebuilt from startingYear and startingMonth and is always the 1st of that month,
    // since setStartingDate does nothing here.
    return DateUtil.getDate(startingYear, startingMonth, 1);
  }

  // ///////////////////////////
  // Cell Navigation Methods
  // these are used to navigate
  // the currently selected cell
  // without using the mouse
  // ///////////////////////////

  @Override
  public CalendarDayCell getCurrentlyFocusedCell() {
    return (CalendarDayCell) calendarDays.getCurrentlyFocusedCell();
  }

  /**
   * Shift focus one cell to the right of the currently selected cell recursive,
   * because it handles calling the correct row and column methods
   * automatically.
   */
  @Override
  public void gotoCellRight() {
    calendarDays.gotoCellRight();
  }

  /**
   * Shift focus one cell above the currently selected cell recursive, because
   * it handles calling the correct row and column methods automatically.
   */
  @Override
  public void gotoCellAbove() {
    calendarDays.gotoCellAbove();
  }

  /**
   * Shift focus one cell below the currently selected cell recursive, because
   * it handles calling the correct row and column methods automatically.
   */
  @Override
  public void gotoCellBelow() {
    calendarDays.gotoCellBelow();
  }

  /**
   * Shift focus one cell to the left of the currently selected cell recursive,
   * because it handles calling the correct row and column methods
   * automatically.
   */
  @Override
  public void gotoCellLeft() {
    calendarDays.gotoCellLeft();
  }

  @Override
  public void gotoPreviousSection() {
  }

  @Override
  public void gotoNextSection() {
  }

  @Override
  public void gotoFirstDayOfCalendar() {
  }

  @Override
  public void gotoLastDayOfCalendar() {
  }

  /**
   * Selects the current cell that has focus if it isn't already selected and
   * unselects it if it is selected.
   * 
   * @return this method returns a boolean to indicate of the month must be
   *         painted again.
   */
  @Override
  public boolean toggleFocusedCalendarCellSelection() {
    return calendarDays.toggleFocusedCalendarCellSelection();
  }

  /**
   * Selects the current cell that has focus if it isn't already selected and
   * unselects it if it is selected.
   * 
   * @return this method returns a boolean to indicate of the month must be
   *         painted again.
   */
  @Override
  public boolean selectCurrentlyFocusedCalendarCell() {
    // Unlike toggleFocusedCalendarCellSelection, this passes exclusiveSelection explicitly, so the
    // focused cell obeys the single or multiple selection rule.
    return calendarDays.toggleCell(calendarDays.getCurrentlyFocusedCell(), exclusiveSelection);
  }

  /**
   * Specially toggles the current cell that has focus if it isn't already
   * selected and unselects it if it is selected.
   * 
   * @return this method returns a boolean to indicate of the month must be
   *         painted again.
   */
  @Override
  public boolean toggleFocusedCalendarCellSpecialSelection() {
    return calendarDays.toggleFocusedCalendarCellSpecialSelection();
  }

  /**
   * Specially toggles the current cell that has focus if it isn't already
   * selected and unselects it if it is selected.
   */
  @Override
  public void selectSpecialCurrentlyFocusedCalendarCell() {
    // The returned repaint flag is dropped, so a caller cannot tell from this method whether a
    // repaint is needed.
    calendarDays.toggleSpecialCell(calendarDays.getCurrentlyFocusedCell(), exclusiveSelection);
  }

  /**
   * Sets the maximum date that can be selected.
   * 
   * @param date
   *          The maximum date.
   */
  @Override
  public void setMaxDate(Date date) {
    maxDate = date;
  }

  /**
   * Gets the maximum date that can be selected.
   * 
   * @return The maximum date.
   */
  public Date getMaxDate() {
    return maxDate;
  }

  /**
   * Sets the minimum date that can be selected.
   * 
   * @param date
   *          The minimum date.
   */
  @Override
  public void setMinDate(Date date) {
    minDate = date;
  }

  /**
   * Gets whether or not there are arrows painted on each individual month.
   * 
   * @return Whether or not there are arrows painted on each individual month.
   */
  @Override
  public boolean getHasArrows() {
    return hasArrows;
  }

  /**
   * Gets the arrow cell at the given coordinates.
   * 
   * @param x
   *          The x-coordinate of the arrow cell.
   * @param y
   *          The y-coordinate of the arrow cell.
   * @return The arrow cell at the given coordinates.
   */
  @Override
  public ArrowCell getArrowCell(int x, int y) {
    return calendarMonths.getArrowCell(x, y);
  }

  /**
   * Gets the year arrow cell at the given coordinates. Returns null by
   * default.
   * 
   * @param x
   *          The x-coordinate of the arrow cell.
   * @param y
   *          The y-coordinate of the arrow cell.
   * @return The year arrow cell at the given coordinates.
   */
  @Override
  public ArrowCell getYearArrowCell(int x, int y) {
    return null;
  }

  /**
   * Gets whether or not there are arrows at the top of the calendar.
   * 
   * @return Whether or not there are arrows painted at the top of the calendar.
   */
  @Override
  public boolean getHasYearArrows() {
    return hasYearArrows;
  }

  /**
   * This sets the flag that determines whether or not the year is painted on
   * each of the months.
   * 
   * @param showYear
   *          Whether or not the year is painted on each of the months.
   */
  @Override
  public void setShowYear(boolean showYear) {
    // This writes to calendarMonths, not to the showYear field, so getShowYear reads from the same
    // place and the field stays unchanged.
    this.calendarMonths.setShowYear(showYear);
  }

  /**
   * This gets the flag that determines whether or not the year is painted on
   * each of the months.
   * 
   * @return Whether or not the year is painted on each of the months.
   */
  @Override
  public boolean getShowYear() {
    return calendarMonths.getShowYear();
  }

  /**
   * This gets the arrow cell that appears to the left of the calendar on the
   * top row.
   */
  @Override
  public ArrowCell getLeftYearArrowCell() {
    return leftYearArrowCell;
  }

  /**
   * This gets the arrow cell that appears to the right of the calendar on the
   * top row.
   */
  @Override
  public ArrowCell getRightYearArrowCell() {
    return rightYearArrowCell;
  }

  /**
   * Gets an array of the selected dates. Returns null by default.
   */
  @Override
  public Date[] getSelectedDates() {
    return null;
  }

  /**
   * Takes an array of dates and selects them.
   * 
   * @param selectedDates
   *          The selected dates.
   */
  @Override
  public void setSelectedDates(Date[] selectedDates) {
    // All existing selections are cleared first, so the array replaces the selection rather than
    // adding to it; a null array just leaves nothing selected.
    calendarDays.clearAll();
    if (selectedDates != null) {
      for (int i = 0; i < selectedDates.length; i++) {
        // Each date goes through toggleCell(Date), so exclusiveSelection applies and listeners
        // hear about each date in turn.
        toggleCell(selectedDates[i]);
      }
    }
  }

  /**
   * Gets an array of the special dates. Returns null by default.
   */
  @Override
  public Date[] getSpecialDates() {
    return null;
  }

  /**
   * Takes an array of dates and makes them special.
   * 
   * @param specialDates
   *          The special dates.
   */
  @Override
  public void setSpecialDates(Date[] specialDates) {
    // Special dates are replaced, not merged; a null array clears them all.
    calendarDays.clearAllSpecial();
    if (specialDates != null) {
      for (int i = 0; i < specialDates.length; i++) {
        toggleSpecialCell(specialDates[i]);
      }
    }
  }

  /**
   * Provides a way to listen in on whenever a cell is selected or unselected
   * from the list of selected or specially selected dates.
   * 
   * @param listener
   *          The listener to be notified.
   */
  @Override
  public void addSelectionChangeListener(ICalendarSelectionChangeListener listener) {
    calendarDays.addSelectionChangeListener(listener);
  }

  /**
   * Defaults to 366 and indicates the maximum number of elements that the
   * calendarYearFacet can handle.
   */
  @Override
  public void setMaxSelection(int maxSelection) {
    // This only stores the value; nothing in this class checks it against the number of selected
    // dates.
    this.maxSelection = maxSelection;

  }

}
