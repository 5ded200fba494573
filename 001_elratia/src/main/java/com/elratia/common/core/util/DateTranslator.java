package com.elratia.common.core.util;

import com.elratia.common.core.busobj.LocalizedDate;
import com.elratia.common.core.dm.IApplicationConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.TimeZone;

/**
 * Static helper for packed dates and locale-ordered date and time text; all formatters are shared,
 * and their pattern and separators can be changed at run time through setFormatting.
 */
public abstract class DateTranslator {

	public static final int			TIME_FORMAT_HHMM	= 0;
	public static final int			TIME_FORMAT_HHMMSS	= 1;

	private static final int		MAX_YEAR	= 9999;
	private static final int		MAX_MONTH	= 12;
	private static final int		MAX_DAY		= 31;

	private static final String		YEAR_LABEL	= "Year";
	private static final String		MONTH_LABEL	= "Month";
	private static final String		DAY_LABEL	= "Day";

	public static final String		DATE_SEPARATOR		= "DateSeparator";
	public static final String		TIME_SEPARATOR		= "TimeSeparator";
	public static final String		DATE_FORMAT_INDEX	= "DateFormatIndex";

	public static final int			MDY			= 0;
	public static final int			DMY			= 1;
	public static final int			YMD			= 2;

	private static SimpleDateFormat	dateFormatYY;
	private static SimpleDateFormat	dateFormatYYYY;
	private static SimpleDateFormat	dateFormatNoDay;
	private static SimpleDateFormat	dateFormatNoYear;
	private static SimpleDateFormat	timeFormatHHMM;
	private static SimpleDateFormat	timeFormatHHMMSS;
	private static SimpleDateFormat	timeFormatHHMMSSms;

	private static Object			changeLock;
	private static int				datePattern;
	private static char				dateSeparator;
	private static char				timeSeparator;

	private static final DateFormat	TZ_FORMAT	= new SimpleDateFormat("z");

	static {
		StringBuffer sb = new StringBuffer();
		String tempPattern = "M/DY";

		try {
			SimpleDateFormat tempFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);

			tempPattern = tempFormat.toPattern();
		} catch (MissingResourceException ex) {
			/*
			 * Use the above default date pattern.
			 */
		}

		// Collapses the locale short date pattern to its distinct letter order, such as "M/d/yy"
		// to "MDY" or "dd.MM.yy" to "DMY", and takes the first non-letter as the date separator.
		for (int i = 0; i < tempPattern.length(); i++) {
			char c = tempPattern.charAt(i);

			if (Character.isLetterOrDigit(c)) {
				c = Character.toUpperCase(c);

				if (sb.length() == 0) {
					sb.append(c);
				} else {
					if (sb.charAt(sb.length() - 1) != c) {
						sb.append(c);
					}
				}

			} else {
				if (dateSeparator == 0) {
					dateSeparator = c;
				}
			}
		}

		if (dateSeparator == 0) {
			dateSeparator = '/';
		}

		tempPattern = sb.toString();
		if ("MDY".equals(tempPattern)) {
			datePattern = MDY;
		} else if ("DMY".equals(tempPattern)) {
			datePattern = DMY;
		} else if ("YMD".equals(tempPattern)) {
			datePattern = YMD;
		}

		try {
			SimpleDateFormat tempFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);

			tempPattern = tempFormat.toPattern();
		} catch (MissingResourceException ex) {
			tempPattern = "";
		}

		timeSeparator = ':';
		// The first non-letter, non-digit in the locale time pattern becomes the time separator; a
		// pattern without one keeps ':'.
		for (int i = 0; i < tempPattern.length(); i++) {
			char c = tempPattern.charAt(i);

			if (!Character.isLetterOrDigit(c)) {
				timeSeparator = c;
				break;
			}
		}

		// The lock must exist before setFormatting, which synchronizes on it.
		changeLock = new Object();
		setFormatting(datePattern, dateSeparator, timeSeparator);
	}

	public static String packDate(Date date) {
		return packDate(date, null);
	}

	public static String packDate(Date date, TimeZone where) {
		StringBuffer sb = new StringBuffer();

		GregorianCalendar calendar = getCalendar(where);
		calendar.setTime(date);

		// The year is stored as years since 1900, padded to three digits, so 2024-03-05 packs as
		// "1240305" and 1985-12-31 as "0851231".
		int year = calendar.get(Calendar.YEAR) - 1900;
		if (year >= 100) {
			sb.append(year);
		} else {
			sb.append("0");
			sb.append(year);
		}

		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			sb.append("0");
		}
		sb.append(day);

		return sb.toString();
	}

	/**
	 * A helper method to get a calendar. If the passed in TimeZone is <code>null</code> then the default will be used.
	 * 
	 * @param where
	 *            The TimeZone.
	 * @return The calendar.
	 */
	private static GregorianCalendar getCalendar(TimeZone where) {
		GregorianCalendar calendar = null;
		if (where != null) {
			calendar = new GregorianCalendar(where);
		} else {
			calendar = new GregorianCalendar();
		}
		return calendar;
	}

	/**
	 * Packs a time stamp based on the passed Date. The format of this time stamp will be HHMM.
	 * 
	 * @param date
	 *            The date.
	 * @return The packed date.
	 */
	public static String packTime(Date date) {
		return packTime(date, TIME_FORMAT_HHMM);
	}

	/**
	 * Packs a time stamp based on the passed Date and the TIME_FORMAT_* constants contained in this class. The format of this time stamp
	 * will be HHMMSS or HHMM, depending on the selected timeFormat.
	 * 
	 * @param date
	 *            The date.
	 * @param timeFormat
	 *            HHMM or HHMMSS time format.
	 * @return The packed date.
	 */
	public static String packTime(Date date, int timeFormat) {
		return packTime(date, timeFormat, null);
	}

	/**
	 * Packs a time stamp based on the Date and TimeZone passed in. The format of this time stamp will be HHMMSS or HHMM, depending on the
	 * selected timeFormat.
	 * 
	 * @param date
	 *            The date
	 * @param timeFormat
	 *            HHMM or HHMMSS time format
	 * @param tz
	 *            The time zone.
	 * @return The packed date.
	 */
	public static String packTime(Date date, int timeFormat, TimeZone tz) {

		// Only the two TIME_FORMAT constants are accepted.
		if ((timeFormat != TIME_FORMAT_HHMM) && (timeFormat != TIME_FORMAT_HHMMSS))
			throw new IllegalArgumentException("Time Format is invalid.");

		StringBuffer sb = new StringBuffer();

		GregorianCalendar calendar = getCalendar(tz);
		calendar.setTime(date);

		// Pack the hour.
		sb.append(calendar.get(Calendar.HOUR_OF_DAY));

		// Pack the minute.
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);

		// If the time format is HHMMSS, record the seconds. Do not record these otherwise.
		if (timeFormat == TIME_FORMAT_HHMMSS) {

			// Pack the seconds.
			int seconds = calendar.get(Calendar.SECOND);
			if (seconds < 10) {
				sb.append("0");
			}
			sb.append(seconds);
		}

		return sb.toString();
	}

	/**
	 * Unpacks a date/timestamp that is formatted as YYYMMDDHHMMSS or YYYMMDDHHMM into a standard Date object
	 * 
	 * @param packedTimeStamp
	 *            the date/timestamp
	 * @return a Date object representing the packedTimeStamp
	 * @exception IllegalArgumentException
	 *                thrown if packedTimeStamp is not an acceptable date/timestamp
	 */
	public static Date unpackDate(String packedTimeStamp) {
		// An 11-character stamp is YYYMMDD plus HHMM and a 13-character one adds seconds; any
		// other length is rejected.
		if (packedTimeStamp.length() == 11) {
			String packedDate = packedTimeStamp.substring(0, 7);
			String packedTime = packedTimeStamp.substring(7);
			return unpackDate(packedDate, packedTime, TIME_FORMAT_HHMM);
		} else if (packedTimeStamp.length() == 13) {
			String packedDate = packedTimeStamp.substring(0, 7);
			String packedTime = packedTimeStamp.substring(7);
			return unpackDate(packedDate, packedTime, TIME_FORMAT_HHMMSS);
		} else {
			throw new IllegalArgumentException("The packed timestamp " + packedTimeStamp + " is not valid.");
		}
	}

	/**
	 * Unpacks a date/timestamp based on the packed date and packed time passed in. The packed time is expected to be in HHMM format.
	 * 
	 * @param packedDate
	 *            the date as YYYMMDD (Y = years since 1900, M = month, D = day)
	 * @param packedTime
	 *            the time as HHMM (H = hour, M = minute)
	 * @return Date object that corresponds to packed date/time
	 */
	public static Date unpackDate(String packedDate, String packedTime) {
		return unpackDate(packedDate, packedTime, TIME_FORMAT_HHMM);
	}

	/**
	 * Unpacks a date/timestamp based on the passed in packed date, packed time, and the TIME_FORMAT_* constant in this class.
	 * 
	 * @param packedDate
	 *            The packed date.
	 * @param packedTime
	 *            The packed time.
	 * @param timeFormat
	 *            HHMM or HHMMSS Time format.
	 * @return Date object that corresponds to packed date/time
	 */
	public static Date unpackDate(String packedDate, String packedTime, int timeFormat) {

		if ((timeFormat != TIME_FORMAT_HHMM) && (timeFormat != TIME_FORMAT_HHMMSS))
			throw new IllegalArgumentException("Time Format is invalid.");

		if (packedDate == null)
			packedDate = "0";
		if (packedTime == null)
			packedTime = "0";

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.clear();

		// Only the literal "0" (or a null date) keeps 1900; without this flag the Y2K shift would
		// turn that default into 2000.
		boolean doNotCorrectY2K = false;
		if (packedDate.equals("0")) {
			packedDate = "0000101"; // default to January 1, 1900
			doNotCorrectY2K = true;
		}

		// Short dates are left-padded with zeros to seven digits, so "10315" becomes "0010315",
		// which is year 1901, moved by the Y2K shift to 2001.
		if (packedDate.length() < 7) {
			StringBuffer sb = new StringBuffer(packedDate);
			while (sb.length() < 7) {
				sb.insert(0, "0");
			}

			packedDate = sb.toString();
		}

		// The first three digits count years since 1900, and any result before 1980 is moved
		// forward a century, so "0800101" gives 2008 while "0800101" read as 1980 would need
		// "0800101"... for example "1050315" gives 2005 and "0850315" gives 1985.
		int year = 1900 + Integer.parseInt(packedDate.substring(0, 3));
		if ((year < 1980) && !doNotCorrectY2K) {
			year += 100;
		}
		calendar.set(Calendar.YEAR, year);

		int month = Integer.parseInt(packedDate.substring(3, 5));
		calendar.set(Calendar.MONTH, month - 1);

		int day = Integer.parseInt(packedDate.substring(5, 7));
		calendar.set(Calendar.DAY_OF_MONTH, day);

		if ((packedTime == null) || (packedTime.length() == 0)) {
			packedTime = "000000";
		}

		// HHMM input gets "00" seconds appended first, so "930" becomes "93000" and then "093000",
		// that is 09:30:00.
		if (timeFormat == TIME_FORMAT_HHMM) {
			packedTime += "00";
		}

		// Each step pads to six digits only when the length matches exactly, and the checks run in
		// rising order so one pass through them always ends at six characters for inputs of one to
		// six digits.
		if (packedTime.length() == 1) {
			packedTime = "00000" + packedTime;
		}
		if (packedTime.length() == 2) {
			packedTime = "0000" + packedTime;
		}
		if (packedTime.length() == 3) {
			packedTime = "000" + packedTime;
		}
		if (packedTime.length() == 4) {
			packedTime = "00" + packedTime;
		}
		if (packedTime.length() == 5) {
			packedTime = "0" + packedTime;
		}

		int hour = Integer.parseInt(packedTime.substring(0, 2));
		calendar.set(Calendar.HOUR, hour);

		int minute = Integer.parseInt(packedTime.substring(2, 4));
		calendar.set(Calendar.MINUTE, minute);

		int second = Integer.parseInt(packedTime.substring(4, 6));
		calendar.set(Calendar.SECOND, second);

		Date d = new LocalizedDate(calendar.getTime());

		LocalizedDate.correctTime(d);

		return d;
	}

	/**
	 * A helper method to format a date to a given timeZone
	 */

	private static String doFormat(DateFormat formatter, Date when, TimeZone where) {
		String result;

		// The shared formatters are not thread safe and their time zone is changed for the call,
		// so formatting, zone swap and restore all happen under the same lock as setFormatting.
		synchronized (changeLock) {

			// Save off the default time zone
			TimeZone oldTZ = null;

			// If one is provided, overwrite with it
			if (where != null) {
				oldTZ = formatter.getTimeZone();
				formatter.setTimeZone(where);
			}

			// Do the actual formatting
			result = formatter.format(when);

			// Set the default TZ back to prior state
			if (oldTZ != null) {
				formatter.setTimeZone(oldTZ);
			}
		}

		return result;
	}

	public static Date parseTime(String s) throws ParseException {
		return parseTime(s, null);
	}

	public static Date parseTime(String s, TimeZone where) throws ParseException {
		if (s != null)
			s = s.trim();
		ValidationHelper.checkForNullAndBlank("Time", s);
		Date d;
		synchronized (changeLock) {
			// String.split takes a regular expression, so a '.' separator must be escaped or it
			// would match every character.
			String splitter = Character.toString(timeSeparator);
			if (timeSeparator == '.') {
				splitter = "\\.";
			}
			// Missing minute or second pieces count as zero, and the time is rebuilt in canonical
			// H<sep>M<sep>S form before parsing so the strict bound checks above decide validity.
			String[] pieces = s.split(splitter);
			int hour = parsePiece(pieces[0], "hour", 23);
			int minute = 0;
			if (pieces.length > 1)
				minute = parsePiece(pieces[1], "minute", 59);
			int second = 0;
			if (pieces.length > 2)
				second = parsePiece(pieces[2], "second", 59);

			String timeToParse = Integer.toString(hour) + timeSeparator + minute + timeSeparator + second;

			TimeZone oldTZ = null;
			if (where != null) {
				oldTZ = timeFormatHHMMSS.getTimeZone();
				timeFormatHHMMSS.setTimeZone(where);
			}

			d = timeFormatHHMMSS.parse(timeToParse);

			if (oldTZ != null) {
				timeFormatHHMMSS.setTimeZone(oldTZ);
			}
		}

		return d;
	}

	/**
	 * Empty or null pieces count as zero; anything non-numeric or outside 0 to upperBound is
	 * rejected as a ParseException.
	 */
	private static int parsePiece(String s, String what, int upperBound) throws ParseException {
		if ((s == null) || (s.length() == 0))
			return 0;
		int value = 0;
		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid value, " + what + " = " + s, 0);
		}

		if ((value < 0) || (value > upperBound))
			throw new ParseException("Invalid value, " + what + " = " + s, 0);

		return value;
	}

	public static Date parseDate(String s) throws ParseException {
		return parseDate(s, null);
	}

	public static Date parseDate(String s, TimeZone where) throws ParseException {
		if (s != null)
			s = s.trim();
		ValidationHelper.checkForNullAndBlank("Date", s);
		Date d;
		synchronized (changeLock) {
			String splitter = Character.toString(dateSeparator);
			if (dateSeparator == '.') {
				splitter = "\\.";
			}

			// Extra pieces past the third are read by the loop but ignored by every branch.
			String[] pieces = s.split(splitter);

			/*
			 * There can be fewer than 3 pieces if the user left some out. Pad with empty pieces, which get default values.
			 */
			if (pieces.length < 3) {
				String[] array = new String[3];
				System.arraycopy(pieces, 0, array, 0, pieces.length);
				pieces = array;
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < pieces.length; i++) {
				String piece = pieces[i];
				switch (datePattern) {
					case MDY: {
						if (i == 0) {
							sb.append(parseMonth(piece));
							sb.append(dateSeparator);
						} else if (i == 1) {
							sb.append(parseDay(piece));
							sb.append(dateSeparator);
						} else if (i == 2) {
							sb.append(parseYear(piece));
						}
						break;
					}
					case DMY: {
						if (i == 0) {
							sb.append(parseDay(piece));
							sb.append(dateSeparator);
						} else if (i == 1) {
							sb.append(parseMonth(piece));
							sb.append(dateSeparator);
						} else if (i == 2) {
							sb.append(parseYear(piece));
						}
						break;
					}
					case YMD: {
						if (i == 0) {
							sb.append(parseYear(piece));
							sb.append(dateSeparator);
						} else if (i == 1) {
							sb.append(parseMonth(piece));
							sb.append(dateSeparator);
						} else if (i == 2) {
							sb.append(parseDay(piece));
						}
						break;
					}
					default: {
						throw new IllegalStateException("Unable to determine  the current date pattern.");
					}
				}

			}

			TimeZone oldTZ = null;
			if (where != null) {
				oldTZ = dateFormatYYYY.getTimeZone();
				dateFormatYYYY.setTimeZone(where);
			}

			d = dateFormatYYYY.parse(sb.toString());

			if (oldTZ != null) {
				dateFormatYYYY.setTimeZone(oldTZ);
			}
		}
		return d;
	}

	/**
	 * Date string in MM<sep>YY or MM<sep>YYYY format (where <sep> is whatever the date separator for this locale is).
	 */
	public static Date parseDateNoDay(String s) throws ParseException {
		return parseDateNoDay(s, null);
	}

	/**
	 * Date string in MM<sep>YY or MM<sep>YYYY format (where <sep> is whatever the date separator for this locale is).
	 */
	public static Date parseDateNoDay(String s, TimeZone where) throws ParseException {
		// Holds the lock so the pattern and separator read here match the ones parseDate uses; the
		// lock is reentrant, so the nested parseDate call does not block.
		synchronized (changeLock) {
			String dateString = s;
			int index = dateString.indexOf(dateSeparator);
			if (index < 0) {
				throw new ParseException("Unable to find date separator " + dateSeparator + " in date " + dateString, 0);
			}

			if ((index == 0) || (index == (dateString.length() - 1))) {
				throw new ParseException("Invalid date format: " + dateString, 0);
			}

			// Inserts day "01" at the right position for the current order, for example "03/24"
			// under MDY becomes "03/01/24".
			switch (datePattern) {
				case MDY: {
					String month = dateString.substring(0, index + 1);
					String year = dateString.substring(index + 1);

					dateString = month + "01" + dateSeparator + year;
					break;
				}
				case DMY: {
					dateString = "01" + dateSeparator + dateString;
					break;
				}
				case YMD: {
					dateString = dateString + dateSeparator + "01";
					break;
				}
				default:
					break;
			}

			return parseDate(dateString, where);

		}
	}

	private static int parseYear(String s) throws ParseException {
		if ((s == null) || (s.length() == 0))
			return Calendar.getInstance().get(Calendar.YEAR);
		int year = parsePiece(s, YEAR_LABEL, MAX_YEAR);

		/*
		 * Two-digit years below 70 are taken as 20xx, the rest as 19xx. So 69 would be 2069, 70 would be 1970
		 */
		if (year < 100) {
			if (year < 70) {
				year += 2000;
			} else {
				year += 1900;
			}
		}

		return year;
	}

	private static int parseMonth(String s) throws ParseException {
		if ((s == null) || (s.length() == 0))
			return 1;
		int month = parsePiece(s, MONTH_LABEL, MAX_MONTH);
		if (month < 1)
			throw new ParseException("Invalid value, Month = 0", 0);

		return month;
	}

	private static int parseDay(String s) throws ParseException {
		if ((s == null) || (s.length() == 0))
			return 1;
		int day = parsePiece(s, DAY_LABEL, MAX_DAY);
		if (day < 1)
			throw new ParseException("Invalid value, Day = 0", 0);

		return day;
	}

	/**
	 * Format a date as MM<sep>DD<sep>YYYY (or DD<sep>MM<sep>YYYY depending on locale).
	 */
	public static String formatDate(Date when) {
		return formatDate(when, null);
	}

	/**
	 * Format a date as MM<sep>DD<sep>YYYY (or DD<sep>MM<sep>YYYY depending on locale).
	 */
	public static String formatDate(Date when, TimeZone where) {
		return doFormat(dateFormatYYYY, when, where);
	}

	/**
	 * Format a date as MM<sep>DD<sep>YY (or DD<sep>MM<sep>YY depending on locale).
	 */
	public static String formatShortDate(Date when) {
		return formatShortDate(when, null);
	}

	/**
	 * Format a date as MM<sep>DD<sep>YY (or DD<sep>MM<sep>YY depending on locale).
	 */
	public static String formatShortDate(Date when, TimeZone where) {
		return doFormat(dateFormatYY, when, where);
	}

	/**
	 * Format a date as MM<sep>DD (with the proper ordering of month and day for the current locale and the proper date separator for
	 * the current locale).
	 */
	public static String formatDateNoYear(Date when) {
		return formatDateNoYear(when, null);
	}

	/**
	 * Format a date as MM<sep>DD (with the proper ordering of month and day for the current locale and the proper date separator for
	 * the current locale).
	 */
	public static String formatDateNoYear(Date when, TimeZone where) {
		return doFormat(dateFormatNoYear, when, where);
	}

	/**
	 * Format a date as MM<sep>YYYY (with the proper ordering of month and year for the current locale and the proper date separator for
	 * the current locale).
	 */
	public static String formatDateNoDay(Date when) {
		return formatDateNoDay(when, null);
	}

	/**
	 * Format a date as MM<sep>YYYY (with the proper ordering of month and year for the current locale and the proper date separator for
	 * the current locale).
	 */
	public static String formatDateNoDay(Date when, TimeZone where) {
		return doFormat(dateFormatNoDay, when, where);
	}

	/**
	 * Format a time as HH<sep>MM<sep>SS (with same separator used in underlying locale).
	 */
	public static String formatTime(Date when) {
		return formatTime(when, null);
	}

	/**
	 * Format a time as HH<sep>MM<sep>SS (with same separator used in underlying locale).
	 */
	public static String formatTime(Date when, TimeZone where) {
		return doFormat(timeFormatHHMMSS, when, where);
	}

	/**
	 * Format a time as HH<sep>MM (with same separator used in underlying locale).
	 */
	public static String formatShortTime(Date when) {
		return formatShortTime(when, null);
	}

	/**
	 * Format a time as HH<sep>MM (with same separator used in underlying locale).
	 */
	public static String formatShortTime(Date when, TimeZone where) {
		return doFormat(timeFormatHHMM, when, where);
	}

	/**
	 * Format a date followed by a time (first the date, then a space, then the time, using separators from underlying locale).
	 */
	public static String formatDateTime(Date when) {
		return formatDateTime(when, null);
	}

	/**
	 * Format a date followed by a time (first the date, then a space, then the time, using separators from underlying locale).
	 */
	public static String formatDateTime(Date when, TimeZone where) {
		return formatDate(when, where) + " " + formatTime(when, where);
	}

	/**
	 * Format a date followed by a time and then timezone (first the date, then a space, then the time, then a space, and then the
	 * timezone)
	 */
	public static String formatDateTimeWithTZ(Date when) {
		// TZ_FORMAT is shared, so it formats under the lock like the other formatters; it always
		// shows the default zone.
		return formatDateTime(when, null) + " " + doFormat(TZ_FORMAT, when, null);
	}

	public static String formatDateTimeWithMillis(Date when) {
		return formatDateTimeWithMillis(when, null);
	}

	public static String formatDateTimeWithMillis(Date when, TimeZone where) {
		return formatDate(when, where) + " " + doFormat(timeFormatHHMMSSms, when, where);
	}

	public static void setFormatting(int datePattern, char dateSeparator, char timeSeparator) {
		synchronized (changeLock) {

			// The switch rejects any pattern other than MDY, DMY or YMD before any static field is
			// changed, so a bad value leaves the current formatting as it was.
			String s = "MDY";
			switch (datePattern) {
				case MDY: {
					s = "MDY";
					break;
				}
				case DMY: {
					s = "DMY";
					break;
				}
				case YMD: {
					s = "YMD";
					break;
				}
				default: {
					throw new IllegalArgumentException("Invald date pattern: " + datePattern);
				}
			}

			DateTranslator.datePattern = datePattern;

			DateTranslator.dateSeparator = dateSeparator;
			DateTranslator.timeSeparator = timeSeparator;

			// Builds the two-part patterns by doubling each letter and putting the separator
			// between them: for "MDY" with '/', removing D gives "MY", then "MMY", "MM/Y",
			// "MM/YY", and finally "MM/yyyy".
			String noDayFormat = s.replaceAll("D", "");
			StringBuffer sb = new StringBuffer(noDayFormat);
			sb.insert(1, sb.charAt(0));
			sb.insert(2, dateSeparator);
			sb.insert(4, sb.charAt(3));

			noDayFormat = sb.toString().replaceAll("Y", "yy");
			dateFormatNoDay = new SimpleDateFormat(noDayFormat);

			// The same doubling without the year; only D is lowered to d, since uppercase M is the
			// month letter in SimpleDateFormat.
			String noYearFormat = s.replaceAll("Y", "");
			sb = new StringBuffer(noYearFormat);
			sb.insert(1, sb.charAt(0));
			sb.insert(2, dateSeparator);
			sb.insert(4, sb.charAt(3));

			noYearFormat = sb.toString().replaceAll("D", "d");
			dateFormatNoYear = new SimpleDateFormat(noYearFormat);

			// Turns a three-letter order into a full pattern: "DMY" with '.' becomes "DD.MM.YY",
			// then "dd.MM.yy" for the short form and "dd.MM.yyyy" after widening the year.
			sb = new StringBuffer(s);
			sb.insert(1, sb.charAt(0));
			sb.insert(2, dateSeparator);
			sb.insert(4, sb.charAt(3));
			sb.insert(5, dateSeparator);
			sb.append(sb.charAt(6));

			s = sb.toString().replaceAll("Y", "y").replaceAll("D", "d");

			dateFormatYY = new SimpleDateFormat(s);

			s = s.replaceAll("yy", "yyyy");

			dateFormatYYYY = new SimpleDateFormat(s);

			String timePattern = "HH" + timeSeparator + "mm";
			timeFormatHHMM = new SimpleDateFormat(timePattern);

			timePattern += timeSeparator + "ss";
			timeFormatHHMMSS = new SimpleDateFormat(timePattern);
			timeFormatHHMMSSms = new SimpleDateFormat(timePattern + ".SSS");

			// Stored settings are written back on every change, so the config always mirrors the
			// active pattern and separators once a manager is set.
			if (configManager != null) {
				configManager.setProperty(DATE_FORMAT_INDEX, Integer.toString(getDateFormat()));
				configManager.setProperty(DATE_SEPARATOR, Character.toString(getDateSeparator()));
				configManager.setProperty(TIME_SEPARATOR, Character.toString(getTimeSeparator()));
			}
		}
	}

	public static int getDateFormat() {
		return datePattern;
	}

	public static char getTimeSeparator() {
		return timeSeparator;
	}

	public static char getDateSeparator() {
		return dateSeparator;
	}

	private static IApplicationConfigManager	configManager;

	public static void setConfigManager(IApplicationConfigManager mgr) {
		// Passing the current manager again does nothing, so settings are not reloaded from it.
		if (mgr == configManager) {
			return;
		}

		if (mgr == null) {
			configManager = null;
			return;
		}

		int newPattern = datePattern;
		char newDateSep = dateSeparator;
		char newTimeSep = timeSeparator;

		String prop = mgr.getProperty(DATE_FORMAT_INDEX);
		if (prop != null) {
			try {
				newPattern = Integer.parseInt(prop);
			} catch (NumberFormatException ex) {
				// Bad info. Ignore it.
			}
		}

		prop = mgr.getProperty(DATE_SEPARATOR);
		if (prop != null && prop.length() > 0) {
			newDateSep = prop.charAt(0);
		}

		prop = mgr.getProperty(TIME_SEPARATOR);
		if (prop != null && prop.length() > 0) {
			newTimeSep = prop.charAt(0);
		}

		setFormatting(newPattern, newDateSep, newTimeSep);
		// The manager is set only after setFormatting, so applying its own stored values does not
		// write them straight back; a bad stored pattern throws here and leaves the old manager in
		// place.
		configManager = mgr;
	}

	/**
	 * Formats an elapsed time amount into a compact String in the format
	 * "[d day(s) ][hh:]mm:ss". Negative amounts are prepended with a "- ".
	 * 
	 * @param howLong
	 *            Elapsed time in milliseconds.
	 * @return Formatted String.
	 */
	public static String formatElapsedTime(long howLong) {
		// The sign is handled separately and the magnitude split into days, hours, minutes and
		// seconds; for example 90061000 ms gives "1 day 01:01:01" and -61000 gives "- 01:01".
		boolean negative = (howLong < 0);

		// Get at the amounts of time
		long howLongSeconds = Math.abs(howLong) / 1000;
		long howLongMinutes = howLongSeconds / 60;
		long howLongHours = howLongMinutes / 60;
		long howLongDays = howLongHours / 24;

		// Now get integral amounts for seconds, minutes, hours, and days
		int seconds = (int) (howLongSeconds % 60);
		int minutes = (int) (howLongMinutes % 60);
		int hours = (int) (howLongHours % 24);
		int days = (int) (howLongDays);

		// Do the actual formatting
		StringBuffer sb = new StringBuffer();
		synchronized (changeLock) {
			if (negative) {
				sb.append("- ");
			}
			if (days > 0) {
				sb.append(days);
				if (days == 1) {
					sb.append(" day ");
				} else {
					sb.append(" days ");
				}
			}
			// Hours are shown whenever there are days, even zero hours, so the field layout stays
			// fixed after a day count.
			if ((days > 0) || (hours > 0)) {
				if (hours < 10) {
					sb.append("0");
				}
				sb.append(hours);
				sb.append(timeSeparator);
			}
			if (minutes < 10) {
				sb.append("0");
			}
			sb.append(minutes);
			sb.append(timeSeparator);
			if (seconds < 10) {
				sb.append("0");
			}
			sb.append(seconds);
		}
		// Return the result.
		return sb.toString();
	}

	/**
	 * Given a long representing a number of days, give back a time that represents (now - the number of days).
	 * 
	 * For example, if daysOld is 5, the method returns the time exactly 5 days before now.
	 */
	public static long getDaysOldAsMilliseconds(long daysOld) {

		// All factors are long because of daysOld, so the product does not overflow int; 5 days
		// gives 432000000 ms.
		long daysOldMillis = daysOld * 24 * 60 * 60 * 1000;
		return System.currentTimeMillis() - daysOldMillis;
	}

}
