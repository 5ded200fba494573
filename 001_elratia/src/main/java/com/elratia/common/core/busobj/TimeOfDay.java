package com.elratia.common.core.busobj;

import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Object to hold the time of day in an appropriate way.
 */
public class TimeOfDay extends CommonVersionedObject implements XMLSerializable, Comparable {
   /**
    * Supplies the localized range messages used by the setters.
    */
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TimeOfDay.class);

   public static final int MINIMUM_HOUR = 0;
   public static final int MAXIMUM_HOUR = 23;
   public static final int MINIMUM_MINUTE = 0;
   public static final int MAXIMUM_MINUTE = 59;
   public static final int MINIMUM_SECOND = 0;
   public static final int MAXIMUM_SECOND = 59;

   /**
    * Timezones are whole-hour offsets from GMT in this range; TIMEZONE_NOT_SPECIFIED is the one
    * value allowed outside it.
    */
   public static final int MINIMUM_TIMEZONE = -23;
   public static final int MAXIMUM_TIMEZONE = 23;
   
   public static final int GMT = 0;
   public static final int EST = -5;
   public static final int EDT = -4;
   public static final int CST = -6;
   public static final int CDT = -5;
   public static final int MST = -7;
   public static final int MDT = -6;
   public static final int PST = -8;
   public static final int PDT = -7;
   
   /**
    * Sentinel for an unset timezone, well outside the valid range so it cannot collide with a real
    * offset.
    */
   public static final int TIMEZONE_NOT_SPECIFIED = -9999;

   private static final long serialVersionUID = -4202241995475859388L;

   private int hour;
   private int minute;
   private int second;
   private int timezone;

   /**
    * Uses the default zone's wall-clock time and leaves the timezone unspecified.
    */
   public static TimeOfDay getCurrentTimeOfDay() {
      Calendar cal = new GregorianCalendar();

      return new TimeOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
   }

   /**
    * Compares other TimeOfDays to this one.
    */
   public int compareTo(Object o) {

      // Make sure we are comparing to another TimeOfDay:
      ValidationHelper.checkForNull("Comparison object", o);
      // Null is rejected above, so o.getClass() in the catch block cannot throw.
      TimeOfDay other;

      try {
         other = (TimeOfDay) o;
      } catch (ClassCastException ex) {
         String errorTxt = MessageUtil.formatMsg("An attempt was made to compare a(n) {0} object to a TimeOfDay object.", o.getClass()
               .getName());
         throw new RuntimeException(errorTxt, ex);
      }

      // Only hour, minute and second are compared; the timezone is ignored, so 08:00 at EST and
      // 08:00 at PST compare equal.
      int ourTime = this.getHHMMSS();
      int otherTime = other.getHHMMSS();

      if (ourTime < otherTime)
         return -1;
      if (ourTime > otherTime)
         return 1;
      return 0;
   }

   /**
    * Compares other TimeOfDays to this one.
    */
   public boolean equals(Object o) {
      // A non-TimeOfDay argument returns false; hashCode uses the same fields as compareTo.
      if (!(o instanceof TimeOfDay))
         return false;
      return (this.compareTo(o) == 0);
   }

   /**
    * Returns a hash code consistent with equals.
    */
   public int hashCode() {
      return this.getHHMMSS();
   }

   // Constructor
   /**
    * Constructs a new TimeOfDay object representing 0000h.
    */
   public TimeOfDay() {
      this(0, 0, 0, TIMEZONE_NOT_SPECIFIED);
   }

   /**
    * Constructs a new TimeOfDay object representing the time of day passed in.
    */
   public TimeOfDay(int hour, int minute, int second) {
      this(hour, minute, second, TIMEZONE_NOT_SPECIFIED);
   }

   /**
    * Constructs a new TimeOfDay object representing the time of day passed in.
    */
   public TimeOfDay(int hour, int minute, int second, int timezone) {
      // Each setter range-checks its value, so an invalid part makes the constructor throw
      // IllegalArgumentException.
      this.setHour(hour);
      this.setMinute(minute);
      this.setSecond(second);
      this.setTimezone(timezone);
   }

   /**
    * Constructs a new TimeOfDay object from an HHMM value. Therefore, if the hhmm param is 830, the object will represent 8:30am. If it
    * is invalid, an exception will be thrown. It also sets seconds to zero
    */
   public TimeOfDay(int hhmm) {
      this(hhmm, TIMEZONE_NOT_SPECIFIED);
   }

   /**
    * Constructs a new TimeOfDay object from an HHMM value. Therefore, if the hhmm param is 830, the object will represent 8:30am. If it
    * is invalid, an exception will be thrown. It also sets seconds to zero
    */
   public TimeOfDay(int hhmm, int timezone) {
      // Splits HHMM by integer arithmetic: 830 gives hour 8, minute 30; 1275 gives minute 75,
      // which setMinute rejects.
      this(hhmm / 100, hhmm % 100, 0, timezone);
   }

   // Accessors
   /**
    * Returns the hour value for this time of day.
    */
   public int getHour() {
      return hour;
   }

   /**
    * Returns the minute value for this time of day.
    */
   public int getMinute() {
      return minute;
   }

   /**
    * Returns the second value for this time of day.
    */
   public int getSecond() {
      return second;
   }

   /**
    * Returns the timezone value for this time of day.
    */
   public int getTimezone() {
      return timezone;
   }
   
   /**
    * Predicate method to tell clients if the timezone value is relevant to the user.
    */
   public boolean isTimezoneSpecified() {
      return timezone != TIMEZONE_NOT_SPECIFIED;
   }

   /**
    * returns an integer in HHMM format.
    */
   public int getHHMM() {
      // For example 14:05 gives 1405.
      return (hour * 100) + minute;
   }

   /**
    * returns an integer in HHMMSS format.
    */
   public int getHHMMSS() {
      // For example 14:05:09 gives 140509; ordering these integers matches ordering by time.
      return (hour * 10000) + (minute * 100) + second;
   }

   /**
    * Returns the presentation-oriented format of the TimeOfDay, formatted as HHMMSS, using the separator character you pass in as a
    * separator between the HH, MM and SS.
    */
   public String toStringHHMMSS(String sep_in) {
      String sep = sep_in;
      // A null separator is treated as no separator.
      if (sep == null) {
         sep = "";
      }

      String ss = Integer.toString(second);
      // Pads single digits to two, so 14:05:09 with ":" gives "14:05:09".
      if (ss.length() == 1) {
         ss = "0" + ss;
      }

      return this.toStringHHMM(sep) + sep + ss;
   }

   /**
    * Returns the presentation-oriented format of the TimeOfDay, formatted as HHMMSS.
    */
   public String toStringHHMMSS() {
      return this.toStringHHMMSS("");
   }

   /**
    * Returns the presentation-oriented format of the TimeOfDay, formatted as HHMM, using the separator character you pass in as a
    * separator between the HH and MM.
    */
   public String toStringHHMM(String sep_in) {
      String sep = sep_in;
      if (sep == null) {
         sep = "";
      }

      String hh = Integer.toString(hour);
      if (hh.length() == 1) {
         hh = "0" + hh;
      }

      String mm = Integer.toString(minute);
      if (mm.length() == 1) {
         mm = "0" + mm;
      }

      return hh + sep + mm;
   }

   /**
    * Returns the presentation-oriented format of the TimeOfDay, formatted as HHMM.
    */
   public String toStringHHMM() {
      return this.toStringHHMM("");
   }

   // Mutators
   /**
    * Sets the hour value for the time of day.
    */
   public void setHour(int value) {
      if ((value < MINIMUM_HOUR) || (value > MAXIMUM_HOUR)) {
         throw new IllegalArgumentException(MessageUtil.formatMsg(rbh.getMsg("hour_outside_range"), Integer.toString(MINIMUM_HOUR), Integer
               .toString(MAXIMUM_HOUR)));
      }

      this.hour = value;
   }

   /**
    * Sets the minute value for the time of day.
    */
   public void setMinute(int value) {
      if ((value < MINIMUM_MINUTE) || (value > MAXIMUM_MINUTE)) {
         throw new IllegalArgumentException(MessageUtil.formatMsg(rbh.getMsg("minute_outside_range"), Integer.toString(MINIMUM_MINUTE),
               Integer.toString(MAXIMUM_MINUTE)));
      }

      this.minute = value;
   }

   /**
    * Sets the second value for the time of day.
    */
   public void setSecond(int value) {
      if ((value < MINIMUM_SECOND) || (value > MAXIMUM_SECOND)) {
         throw new IllegalArgumentException(MessageUtil.formatMsg(rbh.getMsg("second_outside_range"), Integer.toString(MINIMUM_SECOND),
               Integer.toString(MAXIMUM_SECOND)));
      }

      this.second = value;
   }

   /**
    * Sets the timezone value for the time of day.
    */
   public void setTimezone(int timezone) {
      // The sentinel must be let through here, or the constructors that default to it would throw.
      if (((timezone < MINIMUM_TIMEZONE) || (timezone > MAXIMUM_TIMEZONE))
            && (timezone != TIMEZONE_NOT_SPECIFIED)) {
         throw new IllegalArgumentException(MessageUtil.formatMsg(rbh.getMsg("timezone_outside_range"), Integer.toString(MINIMUM_TIMEZONE),
               Integer.toString(MAXIMUM_TIMEZONE)));
      }

      this.timezone = timezone;
   }

   /**
    * Names the derived getters that are not meant to be called reflectively as properties.
    */
   public String[] doNotInvoke() {
      return new String[] { "getHHMM", "getHHMMSS" };
   }
}
