package com.elratia.network.gui.dashboards;

import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers that build and adjust node date/time filter criteria, compute start and end
 * timestamps for a day, and attach metric-key filters. All day boundaries use the JVM default time
 * zone, except the same-day start branch, which uses UTC.
 */
public class DataFilterHelper {
  // Shared ResourceBundleHandler.
  static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardViewerDetailsDialog.class);

  /**
    * Creates a DataFilter that wraps the given filter and adds node date/time criteria
    * for the start of the start date (operator 2) and the start of the day after the end date (operator 5).
    * @param df DataFilter to where to add the criteria to
    * @param startDate the start date of the range
    * @param endDate the end date of the range
    * @return a new DataFilter containing df and the two date criteria.
    */
  public static DataFilter addDatesToDataFilter(DataFilter df, Date startDate, Date endDate) {
    // Null dates fail with a NullPointerException before any filter is built.
    DataFilter dateIncludedDF;
    // make sure the end date is after the start date
    if (endDate.before(startDate)) {
      // Compares full instants here, so an end earlier on the same day as the start is rejected.
      // updatesDatesToDataFilter compares only the days.
      throw new IllegalStateException(rbh.getText("invalid_dates"));
    }
    // The caller's filter is nested inside a new one, so df itself is left unchanged.
    dateIncludedDF = new DataFilter();
    dateIncludedDF.addFilter(df);
    // The range is half-open on whole days. For start 3 Mar 10:30 and end 5 Mar 08:00, the bounds
    // are 3 Mar 00:00 under operator 2 and 6 Mar 00:00 under operator 5, which covers all of 5
    // Mar.
    FilterCriteria fromFC = new FilterCriteria("getNodeDateTime", new StaticDate(getZeroTimeDayDate(startDate).getTime()),
        2);
    FilterCriteria toFC = new FilterCriteria("getNodeDateTime", new StaticDate(getPlusOneDayDate(endDate).getTime()),
        5);
    dateIncludedDF.addCriteria(fromFC);
    dateIncludedDF.addCriteria(toFC);
    return dateIncludedDF;
  }

  /**
   * Updates the node date/time criteria (operators 2 and 5) to the dates passed in.
   * @param df the DataFilter to where to update the dates
   * @param startDate the date that the operator 2 criteria will be updated to
   * @param endDate the date that the operator 5 criteria will be updated to
   * @return  the same DataFilter with its date criteria updated
   */
  public static DataFilter updatesDatesToDataFilter(DataFilter df, Date startDate, Date endDate) {
    // Changes df in place and returns the same object. Only "getNodeDateTime" criteria with
    // operator 2 or 5 are changed, and if none exist nothing is added.
    FilterCriteria[] list;

    // Both dates are cut to midnight first, so an end on the same day as the start is accepted
    // whatever its time.
    if (getTimeStamp(endDate).before(getTimeStamp(startDate))) {
      throw new IllegalStateException(rbh.getText("invalid_dates"));
    }
    // get the DataFilter's criteria list
    list = df.getCriteria();
    // replace the date values with the new one
    for (int i = 0; i < list.length; i++) {
      // If several criteria match, each one is overwritten with the same value.
      if (list[i].getFieldName().equals("getNodeDateTime")) {
        if (list[i].getOperator() == 2) {
          list[i].setValue(new StaticDate(getZeroTimeDayDate(startDate).getTime()));
        } else if (list[i].getOperator() == 5) {
          list[i].setValue(new StaticDate(getPlusOneDayDate(endDate).getTime()));
        }
      }
    }
    return df;
  }

  /**
   * Moves a date by the specified number of days.
   * @param in a date to adjust.
   * @param days the number of days to roll back. should be a negative number
   * @return the adjusted date
   */
  public static Date rollBackDate(Date in, int days) {
    // A negative days value moves back and a positive one moves forward. Calendar.add carries into
    // the month and year, for example 2 Jan with -3 gives 30 Dec of the year before. The time of
    // day is kept.
    Calendar inDate;  // the current date
    inDate = new GregorianCalendar();
    inDate.setTime(in);
    inDate.add(Calendar.DAY_OF_MONTH, days);
    return inDate.getTime();
  }

  /**
   * converts a Date to a timestamp with the time of day rolled back to 00:00:00.000
   * @param in a Date to convert
   * @return the timestamp
   */
  private static Timestamp getTimeStamp(Date in) {
    // Same truncation as getZeroTimeDayDate, but returned as a Timestamp so the two ends can be
    // compared in updatesDatesToDataFilter.
    Calendar tzDate;  // temporary Calendar

    tzDate = new GregorianCalendar();
    tzDate.setTimeInMillis(in.getTime());
    // roll by minus the current value sets each field to 0 without carrying into the date, so the
    // day stays the same. For example, 14:25:07.300 becomes 00:00:00.000 on that same day.
    tzDate.roll(Calendar.HOUR_OF_DAY, -tzDate.get(Calendar.HOUR_OF_DAY));
    tzDate.roll(Calendar.MINUTE, -tzDate.get(Calendar.MINUTE));
    tzDate.roll(Calendar.SECOND, -tzDate.get(Calendar.SECOND));
    tzDate.roll(Calendar.MILLISECOND, -tzDate.get(Calendar.MILLISECOND));
    return new Timestamp(tzDate.getTimeInMillis());
  }

  /**
   * converts a date with the time rolled back to 00:00:00 and the miliseconds to 0
   * @param in a date to convert
   * @return the date
   */
  private static Date getZeroTimeDayDate(Date in) {
    // Midnight at the start of the given day, in the default time zone.
    GregorianCalendar calendar;   // temp calendar to back out seconds

    calendar = new GregorianCalendar();
    calendar.setTimeInMillis(in.getTime());
    calendar.roll(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
    calendar.roll(Calendar.MINUTE, -calendar.get(Calendar. MINUTE));
    calendar.roll(Calendar.SECOND, -calendar.get(Calendar.SECOND));
    calendar.roll(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
    return calendar.getTime();
  }

  /**
   * converts a date to the day after the one passed in, rolled back to 00:00:00 and the milliseconds to 0
   * @param in a date to convert
   * @return the date
   */
  private static Date getPlusOneDayDate(Date in) {
    GregorianCalendar calendar;   // temp calendar to back out seconds

    calendar = new GregorianCalendar();
    calendar.setTimeInMillis(in.getTime());
    // The day is added before the time is cleared, and add carries across month and year ends, for
    // example 31 Dec 18:00 becomes 1 Jan 00:00 of the next year.
    calendar.add(Calendar.DAY_OF_MONTH, 1);
    calendar.roll(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
    calendar.roll(Calendar.MINUTE, -calendar.get(Calendar. MINUTE));
    calendar.roll(Calendar.SECOND, -calendar.get(Calendar.SECOND));
    calendar.roll(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
    return calendar.getTime();
  }

  /**
   * If the date passed in is on the same day as currentTime, currentTime is returned;
   * otherwise the last moment of the day passed in is returned.
   * @param in date passed in
   * @param currentTime time to test against.
   * @return timestamp for the end period, does not go beyond current date.
   */
  public static Timestamp getEndTimeStamp(Date in, long currentTime) {
    // When in falls on currentTime's day, the end is capped at currentTime. Otherwise it is
    // 23:59:59.999 of in's day, taken from getActualMaximum.
    Date cDate = new Date(currentTime);
    Calendar tzDate;  // temporary Calendar

    if (checkDaysMatch(in, currentTime)) { // we have to use the current date
      return new Timestamp(currentTime); // we can use the current time
    }
    // use the last moment of the requested day
    tzDate = new GregorianCalendar();
    tzDate.setTimeInMillis(in.getTime());
    tzDate.set(Calendar.HOUR_OF_DAY, tzDate.getActualMaximum(Calendar.HOUR_OF_DAY));
    tzDate.set(Calendar.MINUTE, tzDate.getActualMaximum(Calendar.MINUTE));
    tzDate.set(Calendar.SECOND, tzDate.getActualMaximum(Calendar.SECOND));
    tzDate.set(Calendar.MILLISECOND, tzDate.getActualMaximum(Calendar.MILLISECOND));
    return new Timestamp(tzDate.getTimeInMillis());
  }

  /** do the days match?
   *
   */
  private static boolean checkDaysMatch(Date in, long compareDate) {
    // Compares year, month and day of month in the default time zone, and the time of day is
    // ignored.
    Calendar dIn;         // calendar to use to get the month and day of month
    Calendar cDate;       //  calendar to use to reference the date to test against
    dIn = new GregorianCalendar();
    cDate =  new GregorianCalendar();
    dIn.setTimeInMillis(in.getTime());
    cDate.setTimeInMillis(compareDate);
    if (dIn.get(Calendar.MONTH) == cDate.get(Calendar.MONTH)
        && dIn.get(Calendar.DAY_OF_MONTH) == cDate.get(Calendar.DAY_OF_MONTH)
        && dIn.get(Calendar.YEAR) == cDate.get(Calendar.YEAR)) {
      return true;
    }
    return false;
  }

  /**
   * If the date passed in is on the same day as currentTime, the time one day before currentTime is returned;
   * otherwise the first moment of the day passed in is returned.
   * @param in date passed in
   * @param currentTime a time to test against
   * @return timestamp for the start period, does not go above current date.
   */
  public static Timestamp getStartTimeStamp(Date in, long currentTime) {
    // On the current day the start is exactly 24 hours before currentTime. Otherwise it is
    // 00:00:00.000 of in's day.
    Date cDate = new Date(currentTime);
    Calendar tzDate;  // temporary Calendar
    Calendar dateRangeBegin;      // calendar to use to check the date range chosen

    if (checkDaysMatch(in, currentTime)) {
      // Start one day before the current time
      dateRangeBegin = new GregorianCalendar();
      // UTC has no daylight-saving shifts, so subtracting one day gives exactly 24 hours, for
      // example 14:00 today becomes 14:00 yesterday.
      dateRangeBegin.setTimeZone(TimeZone.getTimeZone("UTC"));
      dateRangeBegin.setTimeInMillis(currentTime);
      dateRangeBegin.add(Calendar.DAY_OF_MONTH, -1);
      return  new Timestamp(dateRangeBegin.getTimeInMillis());
    }
    // use the first moment of the requested day
    tzDate = new GregorianCalendar();
    tzDate.setTimeInMillis(in.getTime());
    tzDate.set(Calendar.HOUR_OF_DAY, tzDate.getActualMinimum(Calendar.HOUR_OF_DAY));
    tzDate.set(Calendar.MINUTE, tzDate.getActualMinimum(Calendar.MINUTE));
    tzDate.set(Calendar.SECOND, tzDate.getActualMinimum(Calendar.SECOND));
    tzDate.set(Calendar.MILLISECOND, tzDate.getActualMinimum(Calendar.MILLISECOND));
    return new Timestamp(tzDate.getTimeInMillis());

  }

  /**
   * Manual check that prints rollBackDate for each DashboardPreferences range and the start and
   * end timestamps for today and for 3, 7 and 365 days back.
   */
  public static final void main(String args[]) {
    Date now = new Date(System.currentTimeMillis());
    System.out.println("TimeStamp is: " + getTimeStamp(now));
    // Check for rolling back the date
    for (int i = 0; i < DashboardPreferences.RANGE_IN_DAYS.length; i++) {
      System.out.println("Now is: " + now);
      final int num = DashboardPreferences.RANGE_IN_DAYS[i];
      System.out.println(DashboardPreferences.RANGES[i] + "(" + num + ") is:: " + rollBackDate(now, num));
    }

    // Check for beginning and end dates.
    System.out.println("About to test get start and end times.");
    // Just run this for a default date.
    System.out.println("Using current time...");
    System.out.println("Start Time: " + getStartTimeStamp(now, now.getTime()));
    System.out.println("End Time: " + getEndTimeStamp(now, now.getTime()));

    // now subtract three days off.
    int days = -3;
    System.out.println("Using " + days + " days...");
    Date rDate = rollBackDate(now, days);
    System.out.println("Start Time: " + getStartTimeStamp(rDate, now.getTime()));
    System.out.println("End Time: " + getEndTimeStamp(rDate, now.getTime()));

    days = -7;
    System.out.println("Using " + days + " days...");
    rDate = rollBackDate(now, days);
    System.out.println("Start Time: " + getStartTimeStamp(rDate, now.getTime()));
    System.out.println("End Time: " + getEndTimeStamp(rDate, now.getTime()));

    days = -365;
    System.out.println("Using " + days + " days...");
    rDate = rollBackDate(now, days);
    System.out.println("Start Time: " + getStartTimeStamp(rDate, now.getTime()));
    System.out.println("End Time: " + getEndTimeStamp(rDate, now.getTime()));
  }

  /**
   * Changes the argument in place and returns it. The 12 metric keys are grouped in one nested
   * DataFilter built with 1, which is then added to dataFilter.
   */
  public static DataFilter addConsoleMessagesDataFilter(DataFilter dataFilter) {
    FilterCriteria fc[] = { new FilterCriteria("getMetricsKey", 1001, 0),
                            new FilterCriteria("getMetricsKey", 1002, 0),
                            new FilterCriteria("getMetricsKey", 1003, 0),
                            new FilterCriteria("getMetricsKey", 1004, 0),
                            new FilterCriteria("getMetricsKey", 1005, 0),
                            new FilterCriteria("getMetricsKey", 1006, 0),
                            new FilterCriteria("getMetricsKey", 1007, 0),
                            new FilterCriteria("getMetricsKey", 1008, 0),
                            new FilterCriteria("getMetricsKey", 1009, 0),
                            new FilterCriteria("getMetricsKey", 1010, 0),
                            new FilterCriteria("getMetricsKey", 1300, 0),
                            new FilterCriteria("getMetricsKey", 1301, 0),
                          };
    // Calling this twice on the same filter adds a second identical nested filter.
    DataFilter consoleMessagesFilter = new DataFilter(1, fc);
    dataFilter.addFilter(consoleMessagesFilter);
    return dataFilter;
  }

  /**
   * Same pattern as addConsoleMessagesDataFilter, but with 63 keys: 1011 to 1163 in groups of
   * three, 1171 to 1182, and 1201 to 1203.
   */
  public static DataFilter addConsoleResourcesDataFilter(DataFilter tableDataFilter) {
    FilterCriteria fc[] = { new FilterCriteria("getMetricsKey", 1011, 0),
                            new FilterCriteria("getMetricsKey", 1012, 0),
                            new FilterCriteria("getMetricsKey", 1013, 0),
                            new FilterCriteria("getMetricsKey", 1021, 0),
                            new FilterCriteria("getMetricsKey", 1022, 0),
                            new FilterCriteria("getMetricsKey", 1023, 0),
                            new FilterCriteria("getMetricsKey", 1031, 0),
                            new FilterCriteria("getMetricsKey", 1032, 0),
                            new FilterCriteria("getMetricsKey", 1033, 0),
                            new FilterCriteria("getMetricsKey", 1041, 0),
                            new FilterCriteria("getMetricsKey", 1042, 0),
                            new FilterCriteria("getMetricsKey", 1043, 0),
                            new FilterCriteria("getMetricsKey", 1051, 0),
                            new FilterCriteria("getMetricsKey", 1052, 0),
                            new FilterCriteria("getMetricsKey", 1053, 0),
                            new FilterCriteria("getMetricsKey", 1061, 0),
                            new FilterCriteria("getMetricsKey", 1062, 0),
                            new FilterCriteria("getMetricsKey", 1063, 0),
                            new FilterCriteria("getMetricsKey", 1071, 0),
                            new FilterCriteria("getMetricsKey", 1072, 0),
                            new FilterCriteria("getMetricsKey", 1073, 0),
                            new FilterCriteria("getMetricsKey", 1081, 0),
                            new FilterCriteria("getMetricsKey", 1082, 0),
                            new FilterCriteria("getMetricsKey", 1083, 0),
                            new FilterCriteria("getMetricsKey", 1091, 0),
                            new FilterCriteria("getMetricsKey", 1092, 0),
                            new FilterCriteria("getMetricsKey", 1093, 0),
                            new FilterCriteria("getMetricsKey", 1101, 0),
                            new FilterCriteria("getMetricsKey", 1102, 0),
                            new FilterCriteria("getMetricsKey", 1103, 0),
                            new FilterCriteria("getMetricsKey", 1111, 0),
                            new FilterCriteria("getMetricsKey", 1112, 0),
                            new FilterCriteria("getMetricsKey", 1113, 0),
                            new FilterCriteria("getMetricsKey", 1121, 0),
                            new FilterCriteria("getMetricsKey", 1122, 0),
                            new FilterCriteria("getMetricsKey", 1123, 0),
                            new FilterCriteria("getMetricsKey", 1131, 0),
                            new FilterCriteria("getMetricsKey", 1132, 0),
                            new FilterCriteria("getMetricsKey", 1133, 0),
                            new FilterCriteria("getMetricsKey", 1141, 0),
                            new FilterCriteria("getMetricsKey", 1142, 0),
                            new FilterCriteria("getMetricsKey", 1143, 0),
                            new FilterCriteria("getMetricsKey", 1151, 0),
                            new FilterCriteria("getMetricsKey", 1152, 0),
                            new FilterCriteria("getMetricsKey", 1153, 0),
                            new FilterCriteria("getMetricsKey", 1161, 0),
                            new FilterCriteria("getMetricsKey", 1162, 0),
                            new FilterCriteria("getMetricsKey", 1163, 0),
                            new FilterCriteria("getMetricsKey", 1171, 0),
                            new FilterCriteria("getMetricsKey", 1172, 0),
                            new FilterCriteria("getMetricsKey", 1173, 0),
                            new FilterCriteria("getMetricsKey", 1174, 0),
                            new FilterCriteria("getMetricsKey", 1175, 0),
                            new FilterCriteria("getMetricsKey", 1176, 0),
                            new FilterCriteria("getMetricsKey", 1177, 0),
                            new FilterCriteria("getMetricsKey", 1178, 0),
                            new FilterCriteria("getMetricsKey", 1179, 0),
                            new FilterCriteria("getMetricsKey", 1180, 0),
                            new FilterCriteria("getMetricsKey", 1181, 0),
                            new FilterCriteria("getMetricsKey", 1182, 0),
                            new FilterCriteria("getMetricsKey", 1201, 0),
                            new FilterCriteria("getMetricsKey", 1202, 0),
                            new FilterCriteria("getMetricsKey", 1203, 0)
                          };
    // The argument is changed in place, and calling this again nests a duplicate filter.
    DataFilter consoleMessagesFilter = new DataFilter(1, fc);
    tableDataFilter.addFilter(consoleMessagesFilter);
    return tableDataFilter;
  }

}
