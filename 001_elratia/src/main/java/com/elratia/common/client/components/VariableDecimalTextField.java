/*
 * Holds a fixed-point decimal number as a single long scaled by 10^decimalDigits and shows it as
 * text in a Swing field. setValue rescales the caller's number into that scale, checks it against
 * totalDigits and calls updateDisplay to render it with the locale's decimal separator. getValue
 * goes the other way: it re-parses the current text through parseText and rescales the result to
 * the decimal places the caller asks for. The setters for the digit limits pass through
 * updateInternalValue, which truncates the stored value when the total shrinks. All scaling goes
 * through rescale, which truncates toward zero and clamps to the long range.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;

import javax.swing.JTextField;

public class VariableDecimalTextField extends JTextField {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(VariableDecimalTextField.class.getName());

	/**
	 * Long.MAX_VALUE has 19 digits, so this is 18, and every number of up to 18 digits fits in a
	 * long.
	 */
	public static final int MAX_DIGITS = Long.toString(Long.MAX_VALUE).length() - 1;

	private static final String BUNCH_OF_ZEROS = "0000000000000000000000000000000000000000000000000000";

	private char decimalSeparator;

	/**
	 * The number scaled by 10^decimalDigits: with 2 decimal digits, 12345 stands for 123.45.
	 */
	protected long internalValue;

	private short totalDigits;
	private short decimalDigits;
	private boolean showLeadingZeros;
	private boolean showTrailingZeros;

	public VariableDecimalTextField() {
		this((short) 5, (short) 2);
	}

	public VariableDecimalTextField(short totalDigits, short decimalDigits) {
		super("0", totalDigits + 5);

		if (totalDigits < 1 || totalDigits > MAX_DIGITS) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_total_digits", String.valueOf(totalDigits)));
		}

		// The constructor requires at least one decimal digit, while setDecimalDigits also accepts
		// 0.
		if (decimalDigits < 1 || decimalDigits > totalDigits) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_decimal_digits", String.valueOf(totalDigits)));
		}

		this.totalDigits = totalDigits;
		this.decimalDigits = decimalDigits;

		// The separator comes from the default locale and is used both to render the text and to
		// split it when parsing.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		this.decimalSeparator = symbols.getDecimalSeparator();
	}

	public short getDecimalDigits() {
		return this.decimalDigits;
	}

	public short getTotalDigits() {
		return this.totalDigits;
	}

	public long getValue() {
		return getValue(this.decimalDigits);
	}

	/**
	 * The text is re-parsed on every call, so it can throw NumberFormatException. The delta
	 * converts the scale: with 2 stored decimals, 12345 read with 0 decimals gives rescale(12345,
	 * -2) = 123, and read with 3 decimals gives 123450.
	 */
	public long getValue(short howManyDecimalDigits) {
		this.internalValue = parseText();

		if (howManyDecimalDigits == this.decimalDigits) {
			return this.internalValue;
		} else {
			int decimalDigitDelta = howManyDecimalDigits - this.decimalDigits;

			return rescale(this.internalValue, decimalDigitDelta);
		}
	}

	public boolean isShowingLeadingZeros() {
		return this.showLeadingZeros;
	}

	public boolean isShowingTrailingZeros() {
		return this.showTrailingZeros;
	}

	public void setDecimalDigits(short digits) {
		if (digits < 0 || digits > this.totalDigits) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_value", String.valueOf(digits)));
		}

		// This runs with the old limits still in the fields, and only afterwards are the new ones
		// stored.
		updateInternalValue(this.totalDigits, this.decimalDigits, this.totalDigits, digits);

		this.decimalDigits = digits;
	}

	public void setTotalDigits(short digits) {
		if (digits < 1 || digits > MAX_DIGITS) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_value1", String.valueOf(digits)));
		}

		short newDecimalDigits = this.decimalDigits;

		// The decimal digits can never exceed the total: with 5 total and 4 decimals,
		// setTotalDigits(3) also lowers the decimals to 3.
		if (digits < this.decimalDigits) {
			newDecimalDigits = digits;
		}

		updateInternalValue(this.totalDigits, this.decimalDigits, digits, newDecimalDigits);

		this.totalDigits = digits;
		this.decimalDigits = newDecimalDigits;
	}

	public void setValue(long number) {
		setValue(number, this.decimalDigits);
	}

	public void setValue(long number, short howManyDecimalPlaces) {
		// This moves the caller's number into this field's scale: with 2 stored decimals,
		// setValue(15, 1) meaning 1.5 gives delta 1 and stores 150.
		int decimalDigitDelta = this.decimalDigits - howManyDecimalPlaces;

		long adjustedNumber = rescale(number, decimalDigitDelta);

		// The digit count ignores the minus sign, so -12345 counts as 5 digits against
		// totalDigits.
		int numberDigits = Long.toString(adjustedNumber).length();

		if (adjustedNumber < 0) {
			--numberDigits;
		}

		if (numberDigits > this.totalDigits) {
			// This value is only used for the message, showing the rejected number in ordinary
			// decimal form, e.g. 123456 with 2 places shows as 1234.56.
			double badNum = ((double) number) / Math.pow(10, howManyDecimalPlaces);

			throw new IllegalArgumentException(rbh.getMsg("number_greater_than_allowed", String
					.valueOf(badNum), String.valueOf(this.totalDigits)));
		}

		this.internalValue = adjustedNumber;

		updateDisplay();
	}

	/**
	 * Both zero flags are read only by updateDisplay, so a change shows on the next setValue.
	 */
	public void showLeadingZeros(boolean showThem) {
		this.showLeadingZeros = showThem;
	}

	public void showTrailingZeros(boolean showThem) {
		this.showTrailingZeros = showThem;
	}

	/**
	 * This splits the scaled value into a whole part and a fractional part. With 2 decimals, -1205
	 * gives whole 12 and fraction 5, and the fraction is padded to "05", so the text is "-12.05".
	 */
	protected void updateDisplay() {
		StringBuffer sb = new StringBuffer();

		// The sign is written separately because both parts are made non-negative: -5 with 2
		// decimals has whole part 0 and would otherwise lose its sign ("-0.05").
		if (this.internalValue < 0) {
			sb.append('-');
		}

		long wholeValue = 0L;
		long decimalValue = 0L;

		wholeValue = this.internalValue / powerOfTen(this.decimalDigits);
		wholeValue = Math.abs(wholeValue);

		decimalValue = Math.abs(this.internalValue) - wholeValue * powerOfTen(this.decimalDigits);
		decimalValue = Math.abs(decimalValue);

		int wholeDigits = this.totalDigits - this.decimalDigits;

		if (this.showLeadingZeros) {
			// This pads the whole part to totalDigits - decimalDigits places: with 3 whole digits,
			// 12 becomes "012".
			int delta = wholeDigits - Long.toString(wholeValue).length();

			if (delta > 0) {
				sb.append(BUNCH_OF_ZEROS.substring(0, delta));
			}
		}

		sb.append(wholeValue);

		// A zero fraction gets no separator unless trailing zeros are shown, so 1200 with 2
		// decimals is "12", not "12.00".
		if (decimalValue != 0 || this.showTrailingZeros) {
			sb.append(this.decimalSeparator);

			int delta = this.decimalDigits - Long.toString(decimalValue).length();

			if (delta > 0) {
				sb.append(BUNCH_OF_ZEROS.substring(0, delta));
			}

			sb.append(decimalValue);

			if (!this.showTrailingZeros) {
				// Because the fraction is non-zero here, the trim stops at a non-zero digit before
				// reaching the separator: "12.50" becomes "12.5".
				while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '0') {
					sb.deleteCharAt(sb.length() - 1);
				}
			}
		}

		String theText = sb.toString();

		setText(theText);
	}

	/**
	 * This checks both sets of limits. The value only changes when the total shrinks and the
	 * stored number has more digits than the new total. The excess low-order digits are then
	 * dropped: 12345 with a new total of 3 gives delta -2 and 123.
	 */
	protected void updateInternalValue(short oldTotalDigits, short oldDecimalDigits, short newTotalDigits,
			short newDecimalDigits) {
		if (oldTotalDigits < 1 || oldTotalDigits > MAX_DIGITS) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_old_total_digits", String.valueOf(oldTotalDigits)));
		}

		if (newTotalDigits < 1 || newTotalDigits > MAX_DIGITS) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_new_total_digits", String.valueOf(newTotalDigits)));
		}

		if (oldDecimalDigits < 0 || oldDecimalDigits > oldTotalDigits) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_old_decimal_digits", String
					.valueOf(oldTotalDigits)));
		}

		if (newDecimalDigits < 0 || newDecimalDigits > newTotalDigits) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_new_decimal_digits", String
					.valueOf(newDecimalDigits)));
		}

		if (newTotalDigits < oldTotalDigits) {
			int numberOfDigits = Long.toString(this.internalValue).length();

			if (this.internalValue < 0) {
				--numberOfDigits;
			}

			if (numberOfDigits > newTotalDigits) {
				int delta = newTotalDigits - numberOfDigits;

				this.internalValue = rescale(this.internalValue, delta);
			}
		}
	}

	/**
	 * This turns the text into the scaled long. Empty text gives 0. The sign is stripped, the text
	 * is split at the locale separator, and extra decimals are cut off without rounding. Short
	 * decimals are padded on the right. With 2 decimals, "-3.456" gives 3*100 + 45 = 345, negated
	 * to -345, and "1.5" gives 100 + 5*10 = 150.
	 */
	protected long parseText() {
		String newText = getText().trim();

		if (newText.length() == 0) {
			return 0;
		}

		String doubleText = null;
		// Double.parseDouble only accepts '.', so the locale separator is swapped for validation
		// only. A text that is not a number throws NumberFormatException here, before the manual
		// parse.
		if (this.decimalSeparator != '.') {
			doubleText = newText.replace(this.decimalSeparator, '.');
		} else {
			doubleText = newText;
		}

		/*
		 *  Parse out the text, and ensure it is a valid number
		 */
		@SuppressWarnings("unused")
		double d = Double.parseDouble (doubleText);

		/*
		 *  See if it's a negative number.
		 */
		boolean isNegative = false;
		// A lone sign is rejected explicitly, before anything is split or parsed.
		if (newText.startsWith("-")) {
			if (newText.length() == 1) {
				throw new NumberFormatException(rbh.getMsg("InvalidNumber", newText));
			}
			isNegative = true;
			newText = newText.substring(1);

		} else if (newText.startsWith("+")) {
			if (newText.length() == 1) {
				throw new NumberFormatException(rbh.getMsg("InvalidNumber", newText));
			}
			isNegative = false;
			newText = newText.substring(1);
		} 

		/*
		 *  Perform the parsing.
		 */
		long retVal = 0;
		// The split uses the locale separator on the original text. "5." leaves an empty decimal
		// string, which the length check further down turns into 0.
		int index = newText.indexOf("" + this.decimalSeparator);
		long whole = 0;
		long decimal = 0;
		String wholeString = "0";
		String decimalString = "0";

		// No decimal point here, so the entire string is the "whole" portion
		if (index < 0) {
			wholeString = newText;

		}
		// If the decimal is first thing, then it's just > 0 and < 1.
		// Note: there is a chance it's just = 0...we'll handle that later
		else if (index == 0) {
			if (newText.length() == 1) {
				throw new NumberFormatException(rbh.getMsg("PeriodError"));
			}
			decimalString = newText.substring(1);

		} else {
			wholeString = newText.substring(0, index);

			if (index < newText.length()) {
				decimalString = newText.substring(index + 1, newText.length());
			}

		}

		// Cut off leading zeros in the "whole" portion
		while (wholeString.length() > 0 && wholeString.charAt(0) == '0') {
			wholeString = wholeString.substring(1);
		}

		// If the resultant "whole" portion is too big now, we get mad.
		int wholeDigits = this.totalDigits - this.decimalDigits;
		if (wholeString.length() > wholeDigits) {
			throw new NumberFormatException(rbh.getMsg("WholeTooLarge"));

		} else if (wholeString.length() == 0) {
			// There's nothing significant in the whole portion, so its value is 0
			whole = 0;

		} else {
			// Parse the "whole" portion of the number
			whole = Long.parseLong(wholeString);
		}

		// If we allow for fewer decimal places than the number entered,
		// we just cut the string so it works its way down to zero 'naturally'.
		if (decimalString.length() > this.decimalDigits) {
			decimalString = decimalString.substring(0, this.decimalDigits);

			// With zero decimal places the cut leaves an empty string
			if (decimalString == null || decimalString.length() == 0) {
				decimalString = "0";
			}
		}

		// If there's nothing significant in the decimal portion, the value is 0
		if (decimalString.length() == 0) {
			decimal = 0;
		} else {
			decimal = Long.parseLong(decimalString);
		}

		// Now, we add zeros to the very right until the string is lined up where
		// it should be, decimal value wise.
		if (decimalString.length() < this.decimalDigits) {
			decimal = decimal * powerOfTen(this.decimalDigits - decimalString.length());
		}

		// This combines the parts at the field's scale: whole 3, decimal 45, 2 decimals gives 345.
		retVal = whole * powerOfTen(this.decimalDigits) + decimal;

		// If it's supposed to be negative, we negate it now
		if (isNegative) {
			retVal = retVal * -1;
		}

		return retVal;
	}

	/**
	 * This shifts the decimal point by the delta (right when positive, left when negative), drops
	 * the fraction toward zero and clamps to the long range. For example, rescale(-129, -1) is
	 * -12.9, truncated to -12.
	 */
	private static long rescale(long value, int decimalDigitDelta) {
		BigDecimal scaled = BigDecimal.valueOf(value).movePointRight(decimalDigitDelta).setScale(0, RoundingMode.DOWN);
		return scaled.max(BigDecimal.valueOf(Long.MIN_VALUE)).min(BigDecimal.valueOf(Long.MAX_VALUE)).longValue();
	}

	/**
	 * Gives 10^exponent, clamped to Long.MAX_VALUE. A negative exponent yields 0, because 0.1
	 * truncates to 0.
	 */
	private static long powerOfTen(int exponent) {
		return rescale(1L, exponent);
	}

}
