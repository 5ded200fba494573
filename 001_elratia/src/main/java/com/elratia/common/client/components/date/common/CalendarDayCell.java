package com.elratia.common.client.components.date.common;

import java.util.Date;

/**
 * A calendar grid cell whose object is a Date, plus an outside-range flag used for painting.
 * Weekday, month and day text are worked out in the default time zone.
 */
public class CalendarDayCell extends Cell {

  // Whether or not the cell is outside of the range of allowed dates.
  private boolean outsideRange;

  /**
   * Instantiates a calendar day cell.
   * 
   * @param date
   *          The date associated with the cell.
   */
  public CalendarDayCell(Date date) {
    super(date);
  }

  /**
   * Gets the date associated with the cell.
   */
  public Date getDate() {
    return (Date) getObject();
  }

  /**
   * Gets the day of the month.
   * 
   * @return The day of the month.
   */
  public String getDayOfMonth() {
    return DateFormatter.getDayOfMonthText(getDate());
  }

  /**
   * Determines whether or not the cell contains a date that falls on a week day
   * as opposed to a weekend day.
   * 
   * @return A flag indicating whether or not the cell contains a date that
   *         falls on a week day as opposed to a weekend day.
   */
  public boolean isWeekDay() {
    return WeekUtil.isWeekDay(DateFormatter.getWeekDay(getDate()));
  }

  /**
   * Determines whether or not the date associated with this cell occurs before
   * the date associated with the given cell.
   * 
   * @param releasedCalendarCell
   *          The cell with which a comparison is made.
   * @return Whether or not the date associated with this cell occurs before the
   *         date associated with the given cell.
   */
  public boolean before(CalendarDayCell releasedCalendarCell) {
    // Throws if either cell's date is null, since neither date is checked.
    return getDate().before(releasedCalendarCell.getDate());
  }

  /**
   * Determines whether or not the cell falls in the month associated with the
   * given month number.
   * 
   * @param monthNumber
   *          The number associated with the wanted month.
   * @return Whether or not the date for the cell falls in the wanted month.
   */
  public boolean isInMonth(int monthNumber) {
    return DateFormatter.getMonth(getDate()) == monthNumber;

  }

  /**
   * Determines whether or not the date for this cell is the same date as the
   * date that was given.
   * 
   * @return Whether or not the date for this cell is the same date as given
   *         date.
   */
  public boolean contains(Date date) {
    // This uses Date.equals, so dates match only if they are the same instant, not merely the same
    // calendar day.
    return getDate().equals(date);
  }

  /**
   * Determines whether or not the cell falls outside of the range of allowed
   * dates.
   * 
   * @return Whether or not the cell falls outside of the range of allowed
   *         dates.
   */
  @Override
  public boolean isOutsideRange() {
    return outsideRange;
  }

  /**
   * Sets whether or not the cell falls outside of the range of allowed dates.
   * 
   * @param outsideRange
   *          Whether or not the cell falls outside of the range of allowed
   *          dates.
   */
  public void setOutsideRange(boolean outsideRange) {
    this.outsideRange = outsideRange;
  }
}
