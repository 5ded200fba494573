package com.elratia.common.client.components.date.common;

import java.util.Date;

/**
 * A day cell that reads its day of month, weekday and month in GMT, so cells built from
 * GMT-midnight dates do not move to a neighbouring day in other zones.
 */
public class CalendarDayCellGMT extends CalendarDayCell {

  /**
   * Instantiates a calendar day cell.
   * 
   * @param date
   *          The date associated with the cell.
   */
  public CalendarDayCellGMT(Date date) {
    super(date);
  }

  /**
   * Gets the day of the month in GMT.
   * 
   * @return The day of the month in GMT.
   */
  @Override
  public String getDayOfMonth() {
    return DateFormatter.getDayOfMonthTextGMT(getDate());
  }

  /**
   * Determines whether or not the cell contains a date that falls on a week day
   * as opposed to a weekend day, using GMT.
   * 
   * @return A flag indicating whether or not the cell contains a date that
   *         falls on a week day as opposed to a weekend day.
   */
  @Override
  public boolean isWeekDay() {
    return WeekUtil.isWeekDay(DateFormatter.getWeekDayGMT(getDate()));
  }

  /**
   * Determines whether or not the cell falls in the month associated with the
   * given month number, using GMT.
   * 
   * @param monthNumber
   *          The number associated with the wanted month.
   * @return Whether or not the date for the cell falls in the wanted month.
   */
  @Override
  public boolean isInMonth(int monthNumber) {
    // This must use the same time zone as the dates were built in, or cells near midnight would
    // report the wrong month.
    return DateFormatter.getMonthGMT(getDate()) == monthNumber;

  }
}
