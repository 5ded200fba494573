/*
 * Text field that accepts only digits and the locale's decimal separator and removes grouping
 * separators before parsing. It converts its text to BigDecimal, checked against a minimum, a
 * maximum and a number of decimals set by setup. DecimalSpinnerModel reads the unchecked value for
 * stepping, and DecimalSpinner reads the checked one. An empty field is filled with the minimum
 * when it is read.
 */
package com.elratia.network.gui.performancecenter.spinner;

import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class DecimalTextField extends JTextField {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DecimalTextField.class);

    private final static String NUMERIC_CHARACTERS;

    private final static String FORMATTING_CHARACTERS;

    static {
        // Character sets come from the default locale once, at class loading, so every field uses
        // the same separators.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        FORMATTING_CHARACTERS = Character.toString(symbols.getGroupingSeparator());
        NUMERIC_CHARACTERS = "1234567890" + symbols.getDecimalSeparator();
    }

    private NumberFormat numberFormat;

    private BigDecimal maxValue;

    private BigDecimal minValue;

    private int precision;

    public DecimalTextField(String name) {
        super();
        init(name);
    }

    private void init(String name) {
        setName(name);

        // Use the default formatter to format the value in the editor.
        numberFormat = NumberFormat.getNumberInstance();
    }

    protected Document createDefaultModel() {
        RestrictedInputDocument doc = new RestrictedInputDocument();
        // Input is limited to NUMERIC_CHARACTERS, and grouping separators are registered
        // separately as formatting characters.
        doc.setCharacterSet(NUMERIC_CHARACTERS, 1);
        doc.setFormattingCharacters(FORMATTING_CHARACTERS);

        return doc;
    }

    private RestrictedInputDocument getRealDocument() {
        return (RestrictedInputDocument) getDocument();
    }

    public void setMinAndMaxValues(float minValue, float maxValue, boolean setColumns) {
        // Equal bounds are allowed; only a minimum above the maximum is rejected.
        if (minValue > maxValue)
            throw new IllegalArgumentException(rbh.getMsg("min_greater_than_max", String.valueOf(minValue), String.valueOf(maxValue)));

        // Going through Float.toString keeps the float's short decimal form, so 0.1f is stored as
        // 0.1 rather than its binary expansion.
        this.minValue = new BigDecimal(Float.toString(minValue));
        this.maxValue = new BigDecimal(Float.toString(maxValue));

        // The length limit is the longer bound's text plus one: for bounds 0 and 100 the texts are
        // 0.0 and 100.0, so at most 6 characters can be typed.
        int minValueLength = BigDecimal.valueOf(minValue).toString().length();
        int maxValueLength = BigDecimal.valueOf(maxValue).toString().length();

        // Allow one character more than the longer of the two values.
        int maxLength = (maxValueLength >= minValueLength) ? maxValueLength : minValueLength;
        getRealDocument().setMaxTextLength(maxLength + 1);

        // Column width uses the display format, so grouping counts: a maximum of 1000 shows as
        // 1,000 in an English locale and needs 5 columns.
        if (setColumns) {
            // Set the size for the size to fit the larger value
            int lengthOfMinFormatted = format(this.minValue).length();
            int lengthOfMaxFormatted = format(this.maxValue).length();
            int maxFormattedLength = (lengthOfMaxFormatted >= lengthOfMinFormatted) ? lengthOfMaxFormatted : lengthOfMinFormatted;
            setColumns(maxFormattedLength);
        }
    }

    /**
     * Precision is log10(1/stepSize), rounded, so a step of 0.01 allows 2 decimals; it is set only
     * after the bounds pass their check.
     */
    public void setup(float minValue, float maxValue, float stepSize, boolean setColumns) {
        setMinAndMaxValues(minValue, maxValue, setColumns);

        // Set the precision
        precision = (int) Math.round(Math.log10(1 / stepSize));

        // Set the font to be the same as any regular textField
        setFont(new SystemFontTheme().getControlTextFont());
    }

    public BigDecimal getMinValue() {
        return minValue;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    private String format(BigDecimal value) {
        return numberFormat.format(value);
    }

    private static String removeFormatting(String value) {
        StringBuffer result = new StringBuffer(value);

        for (int i = 0; i < result.length(); i++) {
            char currentChar = result.charAt(i);

            if (FORMATTING_CHARACTERS.indexOf(currentChar) != -1) {
                result.deleteCharAt(i);
                // Steps back after a deletion so the character that moved into this index is
                // checked too; for example, 1,,000 becomes 1000.
                i--;
            }
        }

        return result.toString();
    }

    private String getUnformattedValue() {
        return removeFormatting(getText());
    }

    public BigDecimal getValueAsBigDecimal() throws IllegalStateException {
        String fieldName = getName();

        // Parses first, then checks the range, then counts the typed decimals; each failure throws
        // IllegalStateException with a localized message.
        BigDecimal result = getValueAsBigDecimalUnchecked();

        if (minValue != null && result.compareTo(minValue) < 0)
            throw new IllegalStateException(rbh.getMsg("smaller_than_min", fieldName, format(result), format(minValue)));

        if (maxValue != null && result.compareTo(maxValue) > 0)
            throw new IllegalStateException(rbh.getMsg("larger_than_max", fieldName, format(result), format(maxValue)));

        String value = getUnformattedValue();

        int valuePrecision = 0;

        // Get the length of characters to the right of the decimal point
        int indexOfDecimal = value.indexOf(".");

        // Counts the characters after the first '.', so with precision 1 the text 2.35 fails
        // because it has two decimals.
        if (indexOfDecimal > -1) {
            valuePrecision = value.substring(indexOfDecimal + 1, value.length()).length();
        }

        if (valuePrecision > precision)
            throw new IllegalStateException(rbh.getMsg("exceed_precision", fieldName, value, Integer.valueOf(precision)));

        return result;
    }

    protected BigDecimal getValueAsBigDecimalUnchecked() throws IllegalStateException {
        String fieldName = getName();

        String value = getUnformattedValue();

        // Reading an empty field writes the minimum back into it at the field's precision, so this
        // read changes the visible text.
        if (value.length() == 0) {
            // When user clears out the field rather than leave it blank lets put the min in there
            BigDecimal roundedBigDecimal = minValue.setScale(precision, BigDecimal.ROUND_HALF_UP);
            setText(NumberFormat.getInstance().format(roundedBigDecimal));
            value = getUnformattedValue();
        }

        try {
            // Parses through a double and converts via its shortest decimal form, so 0.1 comes back
            // as 0.1.
            return BigDecimal.valueOf(NumberFormat.getInstance().parse(value).doubleValue());
        }
        catch (NumberFormatException ex) {
            // Both parse failures are rethrown as IllegalStateException with the original
            // exception as cause, which the model treats as no step.
            IllegalStateException ex2 = new IllegalStateException(rbh.getMsg("non_numeric_value", fieldName, getText()));
            ex2.initCause(ex);
            throw ex2;
        }
        catch (ParseException e) {
            IllegalStateException ex2 = new IllegalStateException(rbh.getMsg("non_numeric_value", fieldName, getText()));
            ex2.initCause(e);
            throw ex2;
        }
    }

    public void setNumberFormat(NumberFormat nf) {
        // The format only affects display, such as column width and error messages, while parsing
        // always uses the default NumberFormat; columns are recomputed only when the bounds are
        // set again.
        ValidationHelper.checkForNull("NumberFormat", nf);
        numberFormat = nf;
    }
}
