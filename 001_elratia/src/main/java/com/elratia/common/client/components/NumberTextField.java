/*
 * Integer text field that shows its value formatted with a NumberFormat and reads it back as a
 * BigInteger, long, int or string. Reads strip the default locale's grouping separator, parse with
 * BigInteger and then check the optional min/max range; every failure is an IllegalStateException
 * carrying a resource-bundle message with the field name. Its document is limited to digits and
 * '-', with the grouping separator registered as formatting, and setMinAndMaxValues also caps the
 * document length. Losing focus runs reformatValue, which rewrites a valid in-range value in
 * formatted form.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class NumberTextField extends JTextField {
	private static final BigInteger MAX_LONG_VALUE = BigInteger.valueOf(Long.MAX_VALUE);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NumberTextField.class);
	private static final BigInteger MIN_LONG_VALUE = BigInteger.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX_INT_VALUE = BigInteger.valueOf(Integer.MAX_VALUE);
	private static final BigInteger MIN_INT_VALUE = BigInteger.valueOf(Integer.MIN_VALUE);

	private static final String NUMERIC_CHARACTERS = "1234567890-";
	private static final String FORMATTING_CHARACTERS;
	static {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Only the grouping separator counts as formatting; a decimal separator is not stripped,
		// so text like 1.5 fails to parse as non_numeric_value.
		FORMATTING_CHARACTERS = Character.toString(symbols.getGroupingSeparator());
	}

	private NumberFormat numberFormat;

	// When min and max values are set, the size of the text field can be initialized to hold the largest of the two (worst-case)
	private BigInteger maxValue = null;
	private BigInteger minValue = null;

	public NumberTextField(String fieldName) {
		init(fieldName);
	}

	private void init(String fieldName) {
		setName(fieldName);

		addFocusListener(new FocusAdapter() {
			    public void focusLost(FocusEvent e) {
					reformatValue();
				}
			});

		numberFormat = NumberFormat.getNumberInstance();
	}

	protected Document createDefaultModel() {
		RestrictedInputDocument doc = new RestrictedInputDocument();
		doc.setCharacterSet(NUMERIC_CHARACTERS, 1);
		doc.setFormattingCharacters(FORMATTING_CHARACTERS);

		return doc;
	}

	private RestrictedInputDocument getRealDocument() {
		return (RestrictedInputDocument)getDocument();
	}

	public void setMinAndMaxValues(long minValue, long maxValue, boolean setColumns) {
		if (minValue > maxValue) {
			throw new IllegalArgumentException(rbh.getMsg("min_greater_than_max", String.valueOf(minValue), String.valueOf(maxValue)));
		}

		this.minValue = BigInteger.valueOf(minValue);
		this.maxValue = BigInteger.valueOf(maxValue);

		// Lengths are of the plain digits including a minus sign: min -500 and max 99 give 4 and
		// 2, so the document's maximum text length is 4.
		int minValueLength = BigInteger.valueOf(minValue).toString().length();
		int maxValueLength = BigInteger.valueOf(maxValue).toString().length();
		int maxLength = (maxValueLength >= minValueLength ? maxValueLength : minValueLength);

		getRealDocument().setMaxTextLength(maxLength);

		if (setColumns) {
			// Columns use the formatted lengths instead: with comma grouping, max 1000000 formats
			// as 1,000,000 and needs 9 columns.
			int lengthOfMinFormatted = format(minValue).length();
			int lengthOfMaxFormatted = format(maxValue).length();
			int maxFormattedLength = (lengthOfMaxFormatted >= lengthOfMinFormatted ? lengthOfMaxFormatted : lengthOfMinFormatted);

			setColumns(maxFormattedLength);
		}
	}

	public void setup(long minValue, long maxValue, boolean setColumns) {
		setMinAndMaxValues(minValue, maxValue, setColumns);
		// setup also replaces the font with SystemFontTheme's control text font.
		setFont(new SystemFontTheme().getControlTextFont());
	}

	// Allow API access to these
	public BigInteger getMinValue() {
		return minValue;
	}
	public BigInteger getMaxValue() {
		return maxValue;
	}

	private String format(BigInteger value) {
		return numberFormat.format(value);
	}
	private String format(long value) {
		return numberFormat.format(value);
	}

	// Called when the text field loses focus.  Rewrites a valid value in its formatted form.
	public void reformatValue() {
		BigInteger originalBigIntValue;

		try {
			// Uses the range-checked read, so an empty, non-numeric or out-of-range value is left
			// exactly as typed.
			originalBigIntValue = getValueAsBigInteger();
		} catch (IllegalStateException ex) {
			// There is no valid number in the text field.  Nothing to format.
			return;
		}
		// The number is fine.  Reformat it.
		String newValue = format(originalBigIntValue);

		// Safety check.  Now that we've formatted it, check that it hasn't changed value.
		String unformattedNewValue = removeFormatting(newValue);
		// The text is replaced only when the formatted string, stripped of separators, parses back
		// to the same number; 1234567 becomes 1,234,567, which strips to 1234567 and is accepted.
		BigInteger bigIntNewValue = new BigInteger(unformattedNewValue);
		if (originalBigIntValue.equals(bigIntNewValue)) {
			setText(newValue);
		}
	}

	private static String removeFormatting(String value) {
		StringBuffer result = new StringBuffer(value);

		// Deleting shifts later characters left, so i is stepped back to examine the same index
		// again; 1,234,567 reduces to 1234567.
		for (int i = 0; i < result.length(); i++) {
			char currentChar = result.charAt(i);
			if (FORMATTING_CHARACTERS.indexOf(currentChar) != -1) {
				result.deleteCharAt(i);
				i--;
			}
		}

		return result.toString();
	}

	private String getUnformattedValue() {
		return removeFormatting(getText());
	}

	public BigInteger getValueAsBigInteger() throws IllegalStateException {
		String fieldName = getName();
		BigInteger result = getValueAsBigIntegerUnchecked();

		if (result == null) {
			throw new IllegalStateException(rbh.getMsg("no_value", fieldName));
		}
		// Minimum is checked before maximum; with range 0 to 10, the text -3 fails with
		// smaller_than_min.
		if (minValue != null && result.compareTo(minValue) < 0) {
			throw new IllegalStateException(rbh.getMsg("smaller_than_min", fieldName, format(result), format(minValue)));
		}
		if (maxValue != null && result.compareTo(maxValue) > 0) {
			throw new IllegalStateException(rbh.getMsg("larger_than_max", fieldName, format(result), format(maxValue)));
		}

		return result;
	}

	// No range checks.
	// If there is a non-number value in the string, this throws an exception; an empty field gives null.
	protected BigInteger getValueAsBigIntegerUnchecked() throws IllegalStateException {
		String fieldName = getName();
		String value = getUnformattedValue();
		// Only a string empty after stripping counts as empty.
		if (value.length() == 0) {
			return null;  // Empty field.
		} else try {
			return new BigInteger(value);
		} catch (NumberFormatException ex) {
			IllegalStateException ex2 = new IllegalStateException(rbh.getMsg("non_numeric_value", fieldName, getText()));
			ex2.initCause(ex);
			throw ex2;
		}
	}

	public long getValueAsLong() throws IllegalStateException {
		String fieldName = getName();
		BigInteger bigVal = getValueAsBigInteger();  // This does all the checking, & throws an exception if necessary.
		// This check is separate from min/max: with no range set, 9223372036854775808 parses as a
		// BigInteger but fails here with too_large.
		if (bigVal.compareTo(MIN_LONG_VALUE) >= 0 && bigVal.compareTo(MAX_LONG_VALUE) <= 0) {
			return bigVal.longValue();
		} else {
			throw new IllegalStateException(rbh.getMsg("too_large", fieldName, format(bigVal)));
		}
	}

	public int getValueAsInt() throws IllegalStateException {
		String fieldName = getName();
		BigInteger bigVal = getValueAsBigInteger();  // This does all the checking, & throws an exception if necessary.
		if (bigVal.compareTo(MIN_INT_VALUE) >= 0 && bigVal.compareTo(MAX_INT_VALUE) <= 0) {
			return bigVal.intValue();
		} else {
			throw new IllegalStateException(rbh.getMsg("too_large2", fieldName, format(bigVal)));
		}
	}

	// No padding with this version.
	public String getValueAsString() throws IllegalStateException {
		return getValueAsBigInteger().toString();
	}

	public String getValueAsString(boolean padWithZeros) throws IllegalStateException {
		String value = getValueAsString();

		if (padWithZeros && maxValue != null) {
			int maxValueLength = maxValue.toString().length();
			// Zeros are prepended up to the digit count of maxValue, so with max 9999 the value 42
			// becomes 0042; with no maxValue nothing is padded.
			for (int i = value.length(); i < maxValueLength; i++) {
				value = '0' + value;
			}
		}
		return value;
	}

	public boolean hasValue() {
		// Tests only for non-blank text; the text is not parsed, so a value that would fail
		// getValueAsBigInteger still counts.
		return (getText().trim().length() > 0);
	}

	public void setNumberFormat(NumberFormat nf) {
		ValidationHelper.checkForNull("NumberFormat", nf);

		this.numberFormat = nf;
	}
}
