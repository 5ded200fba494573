package com.elratia.common.core.util;

import com.elratia.common.core.busobj.LocalizedDate;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Convert {
	/**
	 * The yes/no texts come from the resource bundle once, when the class loads.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(Convert.class.getName());
	// Localized yes/no texts from the resource bundle.
	private static final String yes = rbh.getText("Yes");
	private static final String no = rbh.getText("No");
	private static final String y = rbh.getText("Y");
	private static final String n = rbh.getText("N");

	// Utility class, not meant to be instantiated.
	private Convert() {
	}

	public static String booleanToYesNo(boolean value) {
		if (value) {
			return yes;
		} else {
			return no;
		}
	}

	public static boolean yesNoToBoolean(String yesNo) {
		if (yesNo == null) {
			throw new NullPointerException("String value must not be null.");
		}
		// Accepts the English word as well as the localized one, compared without regard to case;
		// anything else, including "", is false.
		if (yesNo.equalsIgnoreCase("YES") || yesNo.equalsIgnoreCase(yes)) {
			return true;
		} else {
			return false;
		}
	}

	public static String booleanToYN(boolean value) {
		if (value) {
			return y;
		} else {
			return n;
		}
	}

	public static boolean ynToBoolean(String value) {
		if (value == null) {
			throw new NullPointerException("String value must not be null.");
		}
		// Accepts the English letter as well as the localized one; anything else is false.
		if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase(y)) {
			return true;
		} else {
			return false;
		}
	}

	public static String booleanToZeroOne(boolean value) {
		if (value) {
			return "1";
		} else {
			return "0";
		}
	}

	public static boolean zeroOneToBoolean(String zeroOne) {
		if (zeroOne == null) {
			throw new NullPointerException("String value must not be null.");
		}
		// Only exactly "1" is true; " 1" or "01" give false.
		if (zeroOne.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	public static String booleanToXOrBlank(boolean value) {
		if (value) {
			return "X";
		} else {
			return " ";
		}
	}

	public static boolean xOrBlankToBoolean(String xBlank) {
		if (xBlank == null) {
			throw new NullPointerException("String value must not be null.");
		}
		// Only an uppercase "X" is true; "x" gives false.
		if (xBlank.equals("X")) {
			return true;
		} else {
			return false;
		}
	}

	public static String dumpStackToString(Throwable t) {
		if (t == null) {
			return null;
		}

		CharArrayWriter charWriter = new CharArrayWriter(1000);
		PrintWriter printWriter = new PrintWriter(charWriter);

		dumpStack(t, printWriter);
		printWriter.close();
		charWriter.close();

		return charWriter.toString();
	}

	/**
	 * Follows the cause chain recursively, printing each cause after a "Caused by: " prefix.
	 */
	private static void dumpStack(Throwable t, PrintWriter pw) {
		if (t == null) {
			return;
		}

		pw.print(t.getClass().getName());
		pw.print(": ");
		pw.println(t.getMessage());

		StackTraceElement[] stack = t.getStackTrace();
		if (stack != null) {
			for (int i = 0; i < stack.length; i++) {
				pw.print("\tat ");
				pw.println(stack[i].toString());
			}
		}

		pw.flush();

		Throwable cause = t.getCause();
		if (cause != null) {
			pw.print("Caused by: ");
			dumpStack(cause, pw);
		}
	}

	/**
	 * @param cyymmdd
	 *            date as CYYMMDD, where C is the number of centuries after 1900
	 * @return calendar for the start of that day
	 */
	public static Calendar getCalendar(int cyymmdd) {
		return getCalendar(cyymmdd, 0);
	}

	public static Calendar getCalendar(int cyymmdd, int hhmmss) {
		TimeZone timeZone = TimeZone.getDefault();
		return getCalendar(cyymmdd, hhmmss, timeZone);
	}

	/**
	 * The hours, minutes and seconds fields are not range checked; a calendar in lenient mode
	 * rolls any overflow into the next unit.
	 */
	public static Calendar getCalendar(int cyymmdd, int hhmmss, TimeZone timeZone) {
		ValidationHelper.checkForNull("Time Zone", timeZone);
		if (cyymmdd == 0) {
			throw new IllegalArgumentException("cyymmdd cannot be 0.");
		}

		// Split the CYYMMDD and HHMMSS integers into their parts.
		int year = 1900 + (cyymmdd / 10000);
		int month = (cyymmdd / 100) % 100;
		int day = cyymmdd % 100;

		int hours = hhmmss / 10000;
		int minutes = (hhmmss / 100) % 100;
		int seconds = hhmmss % 100;

		Calendar cal = new GregorianCalendar(timeZone);
		// Clearing first zeroes the milliseconds, so equal inputs give equal times.
		cal.clear();
		cal.set(year, month - 1, day, hours, minutes, seconds);

		return cal;
	}

	public static Date getDate(int cyymmdd) {
		Date d = new LocalizedDate(getCalendar(cyymmdd).getTime());
		LocalizedDate.correctTime(d);
		return d;
	}

	public static Date getDate(int cyymmdd, int hhmmss) {
		Date d = new LocalizedDate(getCalendar(cyymmdd, hhmmss).getTime());
		LocalizedDate.correctTime(d);
		return d;
	}

	// Start of the given day in the GMT time zone.
	public static Date getDateGMT(int cyymmdd) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		return new LocalizedDate(getCalendar(cyymmdd, 0, timeZone).getTime(),
				timeZone);
	}

	// Converts a CYYMMDDHHMMSS timestamp number to a date.
	public static Date getDateFromTimestamp(long cyymmddhhmmss) {
		// For example, 1240315134500 splits into date 1240315 and time 134500.
		int date = (int) (cyymmddhhmmss / 1000000);
		int time = (int) (cyymmddhhmmss % 1000000);
		Date d = new LocalizedDate(getCalendar(date, time).getTime());
		LocalizedDate.correctTime(d);
		return d;
	}

	// Returns null if the string cannot be parsed.
	public static Date getDateFromString(String myStringDate) {
		Calendar c = Calendar.getInstance();
		Date d;
		try {
			// Expects a "yyyy-MM-dd" date followed by a two-character gap before "HH", as in
			// "2024-03-15  13:45:00"; a null, short or non-numeric string gives null.
			int yyyy = Integer.valueOf(myStringDate.substring(0, 4));
			int MM = Integer.valueOf(myStringDate.substring(5, 7));
			int dd = Integer.valueOf(myStringDate.substring(8, 10));
			int HH = Integer.valueOf(myStringDate.substring(12, 14));
			int mm = Integer.valueOf(myStringDate.substring(15, 17));
			int ss = Integer.valueOf(myStringDate.substring(18, 20));
			// Calendar months are zero based.
			c.set(yyyy, MM - 1, dd, HH, mm, ss);
		} catch (Exception ex) {
			return null;
		}
		d = new LocalizedDate(c.getTime());
		LocalizedDate.correctTime(d);
		return d;
	}

	public static int getCyymmdd(Calendar calendar) {
		final int yyyy = calendar.get(Calendar.YEAR);
		final int yy = yyyy % 100;
		// For 2024, yy is 24 and c is 1, giving 1240315 for March 15.
		final int c = (yyyy - 1900) / 100;

		// Calendar months are zero based.
		final int mm = calendar.get(Calendar.MONTH) + 1;
		final int dd = calendar.get(Calendar.DAY_OF_MONTH);
		final int cyymmdd = c * 1000000 + yy * 10000 + mm * 100 + dd;

		return cyymmdd;

	}

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only while holding its lock.
	 */
	private static final SimpleDateFormat FORMATTED_ISO_DATE_STRING = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static String getIsoDateString(Date date) {
		ValidationHelper.checkForNull("Date", date);
		synchronized (FORMATTED_ISO_DATE_STRING) {
			return FORMATTED_ISO_DATE_STRING.format(date);
		}
	}

	private static final SimpleDateFormat FORMATTED_ISO_TIME_STRING = new SimpleDateFormat(
			"HH.mm.ss");

	public static String getIsoTimeString(Date date) {
		ValidationHelper.checkForNull("Date", date);
		synchronized (FORMATTED_ISO_TIME_STRING) {
			return FORMATTED_ISO_TIME_STRING.format(date);
		}
	}

	// Formats the calendar as CYYMMDDHHMMSS.
	public static String getDateString(Calendar dateToConvert) {

		String dateTime = "CYYMMDDHHMMSS";

		if (dateToConvert == null) {
			throw new NullPointerException("Calendar value must not be null.");
		}

		NumberFormat numberFormatter;
		numberFormatter = NumberFormat.getNumberInstance();
		numberFormatter.setMinimumIntegerDigits(2);

		String yy = numberFormatter
				.format(dateToConvert.get(Calendar.YEAR) % 100);
		String mm = numberFormatter
				.format(dateToConvert.get(Calendar.MONTH) + 1);
		String dd = numberFormatter
				.format(dateToConvert.get(Calendar.DAY_OF_MONTH));
		// The century digit is not padded, so every result has 13 characters for years 1900 to
		// 2899.
		int c = (dateToConvert.get(Calendar.YEAR) - 1900) / 100;
		String hh = numberFormatter
				.format(dateToConvert.get(Calendar.HOUR_OF_DAY));
		String mn = numberFormatter
				.format(dateToConvert.get(Calendar.MINUTE));
		String ss = numberFormatter
				.format(dateToConvert.get(Calendar.SECOND));

		// Starts with int c, so the concatenation is string concatenation; c is printed as a
		// number and the rest as text.
		dateTime = c + yy + mm + dd + hh + mn + ss;

		return dateTime;
	}

	// Parses a CYYMMDDHHMMSS string.
	public static Calendar getDate(String dateToConvert) {

		if (dateToConvert == null) {
			throw new NullPointerException("String value must not be null.");
		}

		// Any length other than 13 is rejected before parsing.
		ValidationHelper.validateBounds("CYYMMDDHHMMSS", 13, 13,
				dateToConvert.length());

		StringBuffer dateTime = new StringBuffer(dateToConvert);

		// Starts from the current time, so the milliseconds keep their current value.
		Calendar calendarOut = new GregorianCalendar();
		calendarOut.set(Calendar.YEAR,
				(Integer.parseInt(dateTime.substring(0, 1)) * 100 + 1900 + Integer
						.parseInt(dateTime.substring(1, 3))));
		calendarOut.set(Calendar.MONTH,
				Integer.parseInt(dateTime.substring(3, 5)) - 1);
		calendarOut.set(Calendar.DAY_OF_MONTH,
				Integer.parseInt(dateTime.substring(5, 7)));
		calendarOut.set(Calendar.HOUR_OF_DAY,
				Integer.parseInt(dateTime.substring(7, 9)));
		calendarOut.set(Calendar.MINUTE,
				Integer.parseInt(dateTime.substring(9, 11)));
		calendarOut.set(Calendar.SECOND,
				Integer.parseInt(dateTime.substring(11, 13)));

		return calendarOut;
	}

	/**
	 * Trims space characters from the left hand side of a string.
	 * 
	 * @param s
	 *            string value that may have spaces on the left side. If null,
	 *            null is returned.
	 * @return A string value with no spaces on the left side. May return "" if
	 *         the entire string consists of spaces.
	 */
	public static String trimL(String s) {
		if (s == null) {
			return null;
		}

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				return s.substring(i);
			}
		}

		return "";
	}

	/**
	 * Trims space characters from the right hand side of a string.
	 * 
	 * @param s
	 *            string value that may have spaces on the right side. If null,
	 *            null is returned.
	 * @return A string value with no spaces on the right side. May return "" if
	 *         the entire string consists of spaces.
	 */
	public static String trimR(String s) {
		if (s == null) {
			return null;
		}

		for (int i = s.length(); i > 0; i--) {
			if (s.charAt(i - 1) != ' ') {
				return s.substring(0, i);
			}
		}

		return "";
	}

	/**
	 * Creates a SQL string surrounded by single quotes. If any embedded single
	 * quotes are found, they are duplicated (which is how you escape them in
	 * SQL).
	 * 
	 * Example: singleQuotedString("Hello world") returns: 'Hello world'
	 * 
	 * Example: singleQuotedString("Bob's bagels") returns: 'Bob''s bagels'
	 * 
	 * @param string
	 *            a string.
	 * @return A single quoted string whose embedded single quotes are
	 *         duplicated.
	 */
	public static String singleQuotedString(String string) {
		ValidationHelper.checkForNull("String", string);

		// replaceAll takes a regex, but a single quote is not a special character there, so every
		// quote is doubled.
		return "'" + string.replaceAll("'", "''") + "'";
	}

	/**
	 * Removes all characters below the space character (0x20).
	 * 
	 * @param s
	 *            the string, may be null.
	 * @return String with any control characters removed, or null if s is null.
	 */
	public static String removeNonDisplableCharacters(String s) {
		if (s == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer(s.length());

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// Characters at or above the space are kept, including DEL and non-ASCII ones.
			if (c >= ' ') {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	// Rounds to two decimal places.
	public static double getDouble(float inFloat) {

		double outDouble;

		// Math.rint rounds halves to even, so 1.125f becomes 1.12, not 1.13.
		outDouble = (Math.rint(inFloat * 100) / 100);

		return outDouble;
	}

	public static BigInteger unbinaryBytes(byte[] b) {
		// Accumulates in a long, so an array of more than 8 bytes overflows.
		long num = 0;
		for (int i = 0; i < b.length; i++) {
			int intVal = b[i];
			if (intVal < 0) {
				intVal += 256;
			}
			num *= 256;
			num += intVal;
		}
		return new BigInteger(Long.toString(num));
	}

	// Unpacks packed decimal bytes; a trailing 'D' nibble marks a negative
	// value, and decimal gives the number of digits after the decimal point.
	public static BigDecimal unpackBytes(byte[] b, int decimal) {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < b.length; i++) {
			int number = b[i];

			if (number < 0) {
				number += 256;
			}

			// Pads to two hex digits so that each byte gives exactly two nibbles.
			if (number <= 15) {
				sb.append('0');
			}

			sb.append(Integer.toHexString(number));
		}

		char c = sb.charAt(sb.length() - 1);

		if (c == 'D' || c == 'd') {
			sb.insert(0, '-');
		}

		// The last nibble is always removed as the sign, whatever its value; for example bytes
		// 0x12 0x34 0x5D with decimal 2 give -123.45.
		sb.delete(sb.length() - 1, sb.length()); // delete the sign nibble
		// A decimal larger than the count of digits makes the offset negative and throws.
		sb.insert(sb.length() - decimal, '.');

		return new BigDecimal(sb.toString());
	}

	/**
	 * This ignores the digits field.
	 */
	public static BigDecimal unpackBytes(byte[] b, int digits, int decimal) {
		return unpackBytes(b, decimal);
	}

	public static String formatSize(long size) {
		return formatSize(size, 0);
	}

	public static String formatSize(long size, int decimalPlaces) {
		double workingSize;
		workingSize = size;

		int counter;
		counter = 0;

		final String[] labels = { "", "KB", "MB", "GB", "TB" };

		// Stops at TB, so larger sizes show as several thousand TB.
		while (!(workingSize < 1024) && counter + 1 != labels.length) {
			workingSize /= 1024;
			counter++;
		}

		// Byte counts under 1024 are truncated to whole numbers and never shown with decimals.
		if (decimalPlaces < 1 || counter == 0) {
			// Truncates instead of rounding: 1536 with no decimals gives "1 KB".
			long truncValue = (long) workingSize;
			return truncValue + " " + labels[counter];
		} else {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(decimalPlaces);

			// Grouping and decimal separators follow the default locale.
			return nf.format(workingSize) + " " + labels[counter];
		}
	}

	public static String formatSizeInBytes(long size) {
		String labelsize;
		labelsize = null;

		if (size == 1) {
			labelsize = size + " byte";
			return labelsize;
		}
		if (size < 1024L) {
			labelsize = size + " bytes";
			return labelsize;
		}
		// For example, 1536 gives "1.5 KB".
		return formatSize(size, 1);
	}

	// Returns hex representation of all the bytes in the provided byte array.
	public static String toHexString(byte[] array) {
		return toHexString(array, 0, array.length);
	}

	public static String toHexString(byte[] array, int offset, int len) {
		StringBuilder sb;
		sb = new StringBuilder();
		String s;

		for (int i = offset; i < (offset + len); i++) {
			// Convert signed to unsigned byte value.
			int value = array[i];
			if (value < 0) {
				value += 256;
			}

			s = Integer.toHexString(value);
			if (s.length() < 2) {
				sb.append('0');
			}
			sb.append(s);
		}

		return sb.toString();
	}

	public static byte[] hexToBytes(String s) {
		// Each byte needs exactly two hex chars.
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of chars: "
					+ s.length());
		}

		byte[] array = new byte[s.length() / 2];

		for (int i = 0; i < array.length; i++) {
			String sub = s.substring(i * 2, (i * 2) + 2);
			// Integer.parseInt accepts a sign, so a pair such as "-1" also parses.
			array[i] = (byte) Integer.parseInt(sub, 16);
		}

		return array;
	}

	/**
	 * Replaces the following with their HTML equivalents so that they will
	 * display correctly when embedded in an HTML page. Returns "" for null or
	 * empty input.
	 * 
	 * ' ' (space) with '&nbsp;', ampersand (&) with '&amp;', < (less than) with
	 * '&lt;', > (greater than) with '&gt;', newline with '<br>', tab with four
	 * '&nbsp;'; carriage returns are dropped.
	 * 
	 * This does NOT convert characters <32 or >126 to their HTML equivalents.
	 */
	public static String makeSafeHtml(String s, boolean trimRight) {
		return makeSafeHtml(s, trimRight, false);
	}

	// Escapes backslashes, single quotes, line breaks and closing tags with a backslash.
	public static String makeSafeJavaScript(String s) {
		if (s == null || s.length() == 0)
			return "";
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
				.replace("</", "<\\/");
	}

	public static String makeSafeHtml(String s) {
		return makeSafeHtml(s, true, false);
	}

	public static String makeSafeHtml(String stuff, boolean trimRight,
			boolean leaveSpaces) {

		String s = stuff;

		if (s == null || s.length() == 0) {
			return "";
		}

		if (trimRight) {
			int index = s.length() - 1;
			// Stops at -1, so an all-space string trims to "".
			while (index > -1 && s.charAt(index) == ' ') {
				index--;
			}

			s = s.substring(0, index + 1);
		}

		StringBuffer sb = new StringBuffer();

		for (int j = 0; j < s.length(); j++) {
			switch (s.charAt(j)) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case ' ':
				if (!leaveSpaces) {
					sb.append("&nbsp;");
				} else {
					sb.append(s.charAt(j));
				}
				break;
			case '\n':
				sb.append("<br>");
				break;
			case '\t':
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				break;
			// Carriage returns are dropped so that CRLF gives a single <br>.
			case '\r':
				break;
			default:
				sb.append(s.charAt(j));
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * Converts a String that has already been converted to HTML, back to plain
	 * text. Converts HTML characters back to ASCII text and certain HTML tags
	 * such as line breaks (<br>) and non-breaking spaces (&nbsp;) back to ASCII
	 * characters.
	 * 
	 * @param s
	 *            the original HTML-formatted string
	 * @return the plain text version of the input string
	 */
	public static String htmlToText(String s) {

		// if the string is empty, don't do anything, just return
		if (s == null || s.length() == 0) {
			return "";
		}

		// The order matters: each position is tested against the patterns in turn and the first
		// match wins; matching ignores case, so "<BR>" also becomes a newline.
		String[][] map = new String[][] { { "&nbsp;", " " },
				{ "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" },
				{ "<br>", "\n" } };

		StringBuffer sb = new StringBuffer();

		String pattern = null;

		int i = 0;
		while (i < s.length()) {
			boolean foundMatch = false;
			for (int j = 0; j < map.length; j++) {
				pattern = map[j][0];

				if (s.regionMatches(true, i, pattern, 0, pattern.length())) {
					sb.append(map[j][1]);
					i += pattern.length();
					foundMatch = true;
					break;
				}
			}

			if (!foundMatch) {
				sb.append(s.charAt(i));
				i++;
			}
		}

		return sb.toString();
	}

}
