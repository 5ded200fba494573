package com.elratia.network.core.reporting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Utility class for formatting UTC offset values expressed as integer values to a hours and
 * minutes format.
 * 
 */
public class UTCFormatter {

	// Useful when formatting integer values that represent
	// a UTC time offset in a readable format.
	private static String utcOffsetPattern = "00.00";
	/**
	 * The pattern "00.00" gives two-digit hours and two-digit minutes. The decimal separator is
	 * replaced with ':' below.
	 */
	private static DecimalFormat utcFmt = new DecimalFormat(utcOffsetPattern);
	
	static {
		// Force the desired formatting behavior
		utcFmt.setGroupingUsed(false);
		utcFmt.setNegativePrefix("-");
		// An explicit '+' prefix makes positive offsets carry a sign, as negative ones do.
		utcFmt.setPositivePrefix("+");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator(':');
		utcFmt.setDecimalFormatSymbols(dfs);
	}
	
	private UTCFormatter() {}
	
	/**
	 * Formats the input <code>offset</code> to hours and minutes,
	 * in the format HH:MM, preceding with + or - as needed.  For
	 * example, if the input is 530, then the return value will be "+05:30".
	 * 
	 * @param offset The time offset as a 3 or 4 digit integer value.  Generally,
	 * the first 1 or 2 digits represent the hours portion, and the last 2 digits
	 * represent the minutes portion.
	 * @return A String containing the formatted time offset.
	 */
	public static String format(int offset) {
		// The last two decimal digits become the minutes. For example, -800 gives -8.00, formatted
		// as "-08:00", and 545 gives "+05:45".
		double off = offset;
		off = off / 100;
		synchronized (utcFmt) {
			return utcFmt.format(off);
		}
	}
}
