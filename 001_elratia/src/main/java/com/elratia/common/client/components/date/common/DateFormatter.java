/*
 * Formats and parses dates for client date components. Two parallel sets of shared static
 * SimpleDateFormat instances back the getters: one set uses the default time zone and the other is
 * fixed to GMT, and each public getter has a GMT twin. The numeric getters format one calendar
 * field to text and parse it back to an int. Full, short and no-day formatting, parsing and the
 * date separator all come from DateTranslator. formatDate(String) rebalances typed text split at
 * that separator.
 */
package com.elratia.common.client.components.date.common;

import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
    /**
     * Supplies the localized "invalid_date" message used when parse failures are rethrown.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DateFormatter.class);
	
	/**
	 * SimpleDateFormat takes the default time zone when it is constructed, so these formats follow
	 * whatever zone was in effect at class load.
	 */
	protected static final SimpleDateFormat DAY_OF_MONTH_FORMAT;
	protected static final SimpleDateFormat WEEKDAY_FORMAT;
	protected static final SimpleDateFormat MONTH_FORMAT;
	protected static final SimpleDateFormat YEAR_FORMAT;
	protected static final SimpleDateFormat FULL_MONTH_FORMAT;
	protected static final SimpleDateFormat FULL_MONTH_YEAR_FORMAT;
	static {
		DAY_OF_MONTH_FORMAT = new SimpleDateFormat("d");
		WEEKDAY_FORMAT = new SimpleDateFormat("EEE");
		MONTH_FORMAT = new SimpleDateFormat("MM");
		YEAR_FORMAT = new SimpleDateFormat("yyyy");
		// Four or more pattern letters make SimpleDateFormat print the full month name, such as
		// "March", rather than a number.
		FULL_MONTH_FORMAT = new SimpleDateFormat("MMMMMMMM");
		FULL_MONTH_YEAR_FORMAT = new SimpleDateFormat("MMMMMMMM yyyy");
	}
	
	protected static final SimpleDateFormat DAY_OF_MONTH_FORMAT_GMT;
	protected static final SimpleDateFormat WEEKDAY_FORMAT_GMT;
	protected static final SimpleDateFormat MONTH_FORMAT_GMT;
	protected static final SimpleDateFormat YEAR_FORMAT_GMT;
	protected static final SimpleDateFormat FULL_MONTH_FORMAT_GMT;
	protected static final SimpleDateFormat FULL_MONTH_YEAR_FORMAT_GMT;
	static {
		DAY_OF_MONTH_FORMAT_GMT = new SimpleDateFormat("d");
		WEEKDAY_FORMAT_GMT = new SimpleDateFormat("EEE");
		MONTH_FORMAT_GMT = new SimpleDateFormat("MM");
		YEAR_FORMAT_GMT = new SimpleDateFormat("yyyy");
		FULL_MONTH_FORMAT_GMT = new SimpleDateFormat("MMMMMMMM");
		FULL_MONTH_YEAR_FORMAT_GMT = new SimpleDateFormat("MMMMMMMM yyyy");

		// The same instant can yield different fields here. For example, 23:30 on Jan 31 at UTC-5
		// is Feb 1 in GMT, so getMonthGMT returns 2 while getMonth returns 1.
		DAY_OF_MONTH_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		WEEKDAY_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		MONTH_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		YEAR_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		FULL_MONTH_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		FULL_MONTH_YEAR_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	
	/**
	 * Protected rather than private, so subclasses can extend the class and reach the protected
	 * formats.
	 */
	protected DateFormatter() {
		super();
	}

	public static String getDayOfMonthText(Date date) {
		return DAY_OF_MONTH_FORMAT.format(date);
	}

	public static String getDayOfMonthTextGMT(Date date) {
		return DAY_OF_MONTH_FORMAT_GMT.format(date);
	}

	public static int getDayOfMonth(Date date) {
		// The "d" pattern is unpadded, so the 7th formats as "7" and parses to 7.
		return Integer.valueOf(getDayOfMonthText(date)).intValue();
	}

	public static int getDayOfMonthGMT(Date date) {
		return Integer.valueOf(getDayOfMonthTextGMT(date)).intValue();
	}

	public static String getWeekDay(Date date) {
		return WEEKDAY_FORMAT.format(date);
	}

	public static String getWeekDayGMT(Date date) {
		return WEEKDAY_FORMAT_GMT.format(date);
	}

	public static int getMonth(Date date) {
		// The "MM" pattern pads to two digits, so "03" parses as decimal 3, giving January as 1
		// rather than Calendar's zero-based value.
		return Integer.valueOf(getMonthText(date)).intValue();
	}

	public static int getMonthGMT(Date date) {
		return Integer.valueOf(getMonthTextGMT(date)).intValue();
	}

	
	private static String getMonthText(Date date) {
		return MONTH_FORMAT.format(date);
	}

	private static String getMonthTextGMT(Date date) {
		return MONTH_FORMAT_GMT.format(date);
	}

	public static String getFullMonthText(Date date) {
		return FULL_MONTH_FORMAT.format(date);
	}

	public static String getFullMonthTextGMT(Date date) {
		return FULL_MONTH_FORMAT_GMT.format(date);
	}

	public static String getFullMonthYearText(Date date) {
		return FULL_MONTH_YEAR_FORMAT.format(date);
	}

	public static String getFullMonthYearTextGMT(Date date) {
		return FULL_MONTH_YEAR_FORMAT_GMT.format(date);
	}

	public static int getYear(Date date) {
		return Integer.valueOf(getYearText(date)).intValue();
	}

	public static int getYearGMT(Date date) {
		return Integer.valueOf(getYearTextGMT(date)).intValue();
	}

	public static String getFullDateString(Date date) {
		return DateTranslator.formatDate(date);
	}

	public static String getFullDateStringGMT(Date date) {
		return DateTranslator.formatDate(date, TimeZone.getTimeZone("GMT"));
	}

	public static String getNoDayDateStringGMT(Date date) {
		return DateTranslator.formatDateNoDay(date, TimeZone.getTimeZone("GMT"));
	}

	private static String getYearText(Date date) {
		return YEAR_FORMAT.format(date);
	}

	private static String getYearTextGMT(Date date) {
		return YEAR_FORMAT_GMT.format(date);
	}

	// Limits each portion to two characters, shifting any overflow into the next portion.
	public static String formatDate(String date) {
		String month = getFirstPortion(date);
		String day = getSecondPortion(date);
		String year = getThirdPortion(date);
		if (month.length() == 0 || day.length() == 0 || year.length() == 0) {
			return date;
		}
		String monthExtra = "";
		String dayExtra = "";
		if (month.length() > 2) {
			monthExtra = month.substring(2);
			month = month.substring(0, 2);
		}
		
		day = monthExtra + day;
		if (day.length() > 2) {
			dayExtra = day.substring(2);
			day=day.substring(0,2); 
		}
		
		year = dayExtra + year;
		if (year.length() > 2) {
			year = year.substring(0, 2);
		}
		return month + DateTranslator.getDateSeparator() + day + DateTranslator.getDateSeparator() + year;
	}

	public static int getFirstIndexOfDateSeparator(String date) {
		return date.indexOf(DateTranslator.getDateSeparator());
	}

	public static int getSecondIndexOfDateSeparator(String date) {
		// Uses lastIndexOf, so with more than two separators the middle portion keeps the extra
		// separators, as in "1/2/3/4" giving "2/3".
		return date.lastIndexOf(DateTranslator.getDateSeparator());
	}

	private static String getFirstPortion(String string) {
		int separatorIndex = getFirstIndexOfDateSeparator(string);
		if (separatorIndex < 0)
			return "";
		return string.substring(0, separatorIndex);
	}

	public static int getFirstPortionLength(String string) {
		return getFirstPortion(string).length();
	}

	private static String getSecondPortion(String string) {
		int firstSeperatorIndex = getFirstIndexOfDateSeparator(string);
		int lastSeperatorIndex = getSecondIndexOfDateSeparator(string);
		// With a single separator the first and last indexes are equal, so the middle portion is
		// empty and formatDate returns its input untouched.
		if (firstSeperatorIndex < 0 || lastSeperatorIndex <= firstSeperatorIndex)
			return "";
		return string.substring(firstSeperatorIndex + 1, lastSeperatorIndex);
	}

	public static int getSecondPortionLength(String string) {
		return getSecondPortion(string).length();
	}

	private static String getThirdPortion(String string) {
		int lastSeperatorIndex = getSecondIndexOfDateSeparator(string);
		if (lastSeperatorIndex < 0)
			return "";
		return string.substring(lastSeperatorIndex + 1);
	}

	public static Date parseString(String dateString) throws ParseException {
		// Null, empty or separator-only text, such as an untouched masked field, yields null
		// rather than an exception.
		if (dateString == null || dateString.length() == 0 || isDoubleSeparatorOnly(dateString)) {
			return null;
		}
		try {
			return DateTranslator.parseDate(dateString);
		} catch (ParseException e) {
			// Keeps the original error offset but replaces the message with localized text. The
			// original exception is not attached as a cause.
			throw new ParseException(rbh.getText("invalid_date"), e.getErrorOffset());
		}
	}

	private static boolean isDoubleSeparatorOnly(String dateString) {
		// Matches exactly two separators with nothing between them, for example "//" when the
		// separator is '/'.
		return dateString.equals(String.valueOf(DateTranslator.getDateSeparator()) + DateTranslator.getDateSeparator());
	}

	public static Date parseStringGMT(String dateString) throws ParseException {
		if (dateString == null || dateString.length() == 0 || isDoubleSeparatorOnly(dateString)) {
			return null;
		}
		try {
			// Parses the date as a GMT calendar date, matching the values produced by the GMT
			// getters.
			return DateTranslator.parseDate(dateString, TimeZone.getTimeZone("GMT"));
		} catch (ParseException e) {
			throw new ParseException(rbh.getText("invalid_date"), e.getErrorOffset());
		}
	}

	public static String formatShort(Date date) {
		return DateTranslator.formatShortDate(date);
	}

	public static String formatShortGMT(Date date) {
		// The GMT variant of formatShort, so a date parsed by parseStringGMT round-trips without
		// shifting a day.
		return DateTranslator.formatShortDate(date, TimeZone.getTimeZone("GMT"));
	}
}
