/*
 * Stores a number as an int of digits plus an implied count of decimal places, so 12345 with 2
 * places means 123.45. toString renders it for display with the default locale's grouping, decimal
 * separator and minus sign. toBigDecimal instead builds a plain string through
 * toNonLocalizedString so that BigDecimal can parse it in any locale.
 */
package com.elratia.common.core.busobj;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;

public class DecimalNumber extends CommonVersionedObject {
	private static final long serialVersionUID = -3669216706405061236L;
	private int unscaledValue;
    private int decimalPlaces;

    /**
     * Negative unscaled values are allowed; only a negative number of places is rejected.
     */
    public DecimalNumber(int unscaledValue, int decimalPlaces) {
        if ( decimalPlaces < 0 )
            throw new IllegalArgumentException("Program eror: The number of"
                                               + "implied decimal places must be >= zero.");
        this.unscaledValue = unscaledValue;
        this.decimalPlaces = decimalPlaces;
    }

    public int getUnscaledValue() {
        return unscaledValue;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    @Override
    public String toString() {
        // With no places, the whole value is formatted as a grouped integer.
        if ( decimalPlaces == 0 )
            return NumberFormat.getIntegerInstance().format(unscaledValue);

        char decPoint =
            new DecimalFormatSymbols().getDecimalSeparator();

        // Works on the digits of the absolute value; the sign is added back at the end, so
        // grouping and zero padding never see a minus.
        String intString =
            Integer.toString(Math.abs(unscaledValue));

        String formattedString;

        boolean hasAnIntegerPart =
            intString.length() > decimalPlaces;

        // Example: 123456 with 2 places splits into 1234 and 56, and 1234 is grouped, so a US
        // locale gives 1,234.56. When the digit count equals the places, as with 56 and 2, the
        // else branch pads with no zeros and gives 0.56.
        if ( hasAnIntegerPart ) {
            // Must be demarcated by grouping separators
            // for the integer part

            String integerPartString =
                intString.substring(0, intString.length() - decimalPlaces);
            String fractionPartString =
                intString.substring(intString.length() - decimalPlaces);
            int integerPart =
                Integer.parseInt(integerPartString);
            String formattedIntegerPart =
                NumberFormat.getIntegerInstance().format(integerPart);

            formattedString =
                formattedIntegerPart + decPoint + fractionPartString;
        } else {
            // Must make 0 the integer part
            // and render the fraction part with 0 leading value

            char[] leadingZeros =
                new char[decimalPlaces - intString.length()];
            // Pads the fraction to decimalPlaces digits: -5 with 3 places gives 0.005 here, then
            // -0.005 after the sign step.
            Arrays.fill(leadingZeros,'0');

            formattedString =
                "0" + decPoint + new String(leadingZeros) + intString;
        }

        if ( unscaledValue < 0 ) {
            char minusSign =
                new DecimalFormatSymbols().getMinusSign();
            formattedString = minusSign + formattedString;
        }

        return formattedString;
    }

    public BigDecimal toBigDecimal() {
        // Uses the non-localized form because the BigDecimal string constructor expects a period
        // and no grouping separators.
        return new BigDecimal(toNonLocalizedString());
    }

    private String toNonLocalizedString() {
        if ( decimalPlaces == 0 )
            return Integer.toString(unscaledValue);

        String formattedString;

        String intString =
            Integer.toString(Math.abs(unscaledValue));

        boolean hasAnIntegerPart =
            intString.length() > decimalPlaces;

        if ( hasAnIntegerPart ) {
            // Must be demarcated by a decimal point

            StringBuffer sb = new StringBuffer(intString);
            // Example: 123456 with 2 places inserts '.' at index 4, giving 1234.56.
            int insertionPoint =
                intString.length() - decimalPlaces;
            formattedString =
                sb.insert(insertionPoint, '.').toString();
        } else {
            // Must make 0 the integer part
            // and render the fraction part with 0 leading value

            char[] leadingZeros =
                new char[decimalPlaces - intString.length()];
            Arrays.fill(leadingZeros,'0');

            formattedString =
                "0." + new String(leadingZeros) + intString;
        }

        if ( unscaledValue < 0 )
            formattedString = "-" + formattedString;

        return formattedString;
    }
}
