/*
 * Spinner model that keeps no value of its own: the current value is the trimmed text of its
 * DecimalTextField. Stepping reads that text as a BigDecimal, adds or subtracts the step, limits
 * the result to the field's bounds and returns a formatted string. The number of decimals comes
 * from the step size and sets both the rounding and the display format. setEditor must be called
 * before values are set or stepped.
 */
package com.elratia.network.gui.performancecenter.spinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractSpinnerModel;

public class DecimalSpinnerModel extends AbstractSpinnerModel {

    private final static BigDecimal ZERO = BigDecimal.valueOf(0);

    /**
     * Both formats group thousands and use the default locale's symbols as of class loading; every
     * instance shares them.
     */
    private final static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("###,###,###,##0.0", //$NON-NLS-1$
            DecimalFormatSymbols.getInstance(Locale.getDefault()));

    private final static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("###,###,###,##0.00", //$NON-NLS-1$
            DecimalFormatSymbols.getInstance(Locale.getDefault()));

    private DecimalTextField editor;

    private BigDecimal stepSize;

    public DecimalSpinnerModel() {
        super();
    }

    public void setEditor(DecimalTextField editor) {
        this.editor = editor;
    }

    /**
     * Fails at once when the model is used before the editor link exists.
     */
    private DecimalTextField getEditor() {
        if (editor == null)
            throw new IllegalStateException("The editor on this spinner model *must* be set before the model gets it's value set."); //$NON-NLS-1$

        return editor;
    }

    public Object getNextValue() {
        BigDecimal currentValue;
        try {
            // A field that cannot be parsed makes stepping return null, which the spinner treats
            // as no value to move to.
            currentValue = editor.getValueAsBigDecimalUnchecked();
        }
        catch (IllegalStateException ex) {
            return null;
        }

        if (currentValue == null)
            return createEmptySpinnerValue();

        // Stepping up is clamped to the range: with max 10.0, step 0.5 and current 9.8, the sum
        // 10.3 becomes 10.0.
        BigDecimal newValue = currentValue.add(stepSize);

        BigDecimal minValue = getEditor().getMinValue();
        BigDecimal maxValue = getEditor().getMaxValue();

        if (minValue != null && isALessThanB(newValue, minValue))
            newValue = minValue;
        else if (maxValue != null && isAMoreThanB(newValue, maxValue))
            newValue = maxValue;

        return getRoundedToPrecisionString(newValue);
    }

    public Object getPreviousValue() {
        BigDecimal currentValue;
        try {
            currentValue = editor.getValueAsBigDecimalUnchecked();
        }
        catch (IllegalStateException ex) {
            return null;
        }

        if (currentValue == null)
            return createEmptySpinnerValue();

        BigDecimal newValue = currentValue.subtract(stepSize);

        // Stepping down never goes below zero, whatever the minimum is.
        if (newValue.compareTo(ZERO) < 0)
            newValue = getPreciseZero();

        BigDecimal minValue = getEditor().getMinValue();
        BigDecimal maxValue = getEditor().getMaxValue();

        // Below the minimum the value stays where it was instead of moving to the minimum: with
        // min 1.0, step 0.5 and current 1.2, the result is still 1.2.
        if (minValue != null && isALessThanB(newValue, minValue))
            newValue = currentValue; // don't allow value less than min - ignore clicking on the previous value button
                                     // *if* it would put the value less than min.
        else if (maxValue != null && isAMoreThanB(newValue, maxValue))
            newValue = maxValue;

        return getRoundedToPrecisionString(newValue);
    }

    /**
     * Used for an empty field: the minimum, or zero when the minimum is negative.
     */
    private String createEmptySpinnerValue() {
        BigDecimal minValue = getEditor().getMinValue();
        if (isALessThanB(minValue, ZERO))
            return ZERO.toString();

        return minValue.toString();
    }

    private boolean isALessThanB(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) < 0;
    }

    private boolean isAMoreThanB(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) > 0;
    }

    public void setValue(Object value) {
        // Only a string equal to the current text matches, so setting the same text again fires no
        // event.
        if (getTextValue().equals(value))
            return;

        String newValue;
        if (value == null) {
            newValue = null;
        }
        else if (value instanceof String) {
            newValue = (String) value;
        }
        else if (value instanceof BigDecimal) {
            newValue = getRoundedToPrecisionString((BigDecimal) value);
        }
        else {
            throw new IllegalArgumentException("value parameter cannot be instance of " + value.getClass()); //$NON-NLS-1$
        }

        // Writing the text is the only state change; listeners are told afterwards, so they see
        // the new text.
        DecimalTextField editorComp = getEditor();
        editorComp.setText(newValue);

        fireStateChanged();

    }

    private String getRoundedToPrecisionString(BigDecimal bigDecimal) {
        // Rounds half up before formatting: at precision 1, 2.25 becomes 2.3; precision 0, or more
        // than 2, uses the default locale's NumberFormat.
        BigDecimal roundedBigDecimal = bigDecimal.setScale(getPrecision(), BigDecimal.ROUND_HALF_UP);

        if (getPrecision() == 1) {
            return ONE_DECIMAL_FORMAT.format(roundedBigDecimal);
        }
        else if (getPrecision() == 2) {
            return TWO_DECIMAL_FORMAT.format(roundedBigDecimal);
        }
        else {
            // Default to numberFormat based on default locale
            return NumberFormat.getInstance().format(roundedBigDecimal);
        }
    }

    public void setStepSize(float stepSize) {
        this.stepSize = BigDecimal.valueOf(stepSize);
    }

    /**
     * Resets the value to zero at the step's precision, such as 0.0 for a step of 0.1, which
     * replaces any earlier text.
     */
    public void setup(float stepSize) {
        setStepSize(stepSize);
        setValue(getPreciseZero());
    }

    public String getTextValue() {
        return editor.getText().trim();
    }

    /**
     * Returns the text as a String, not a number; DecimalSpinner.getValue returns the parsed
     * BigDecimal instead.
     */
    public Object getValue() {
        return getTextValue();
    }

    /**
     * Decimals for the step: 0 with no step or a step of 1 or more; otherwise log10(1/step),
     * rounded. So 0.1 gives 1, 0.01 gives 2 and 0.25 gives 1.
     */
    private int getPrecision() {
        if (stepSize == null)
            return 0;

        // no scale required
        if (stepSize.doubleValue() >= 1) {
            return 0;
        }

        return (int) Math.round(Math.log10(1 / stepSize.doubleValue()));
    }

    private BigDecimal getPreciseZero() {
        return ZERO.setScale(getPrecision(), BigDecimal.ROUND_HALF_UP);
    }
}
