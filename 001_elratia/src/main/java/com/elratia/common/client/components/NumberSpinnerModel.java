package com.elratia.common.client.components;

import java.math.BigInteger;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SwingUtilities;

// Spinner model whose value lives as text in a NumberTextField editor and is stepped as a BigInteger.
public class NumberSpinnerModel extends AbstractSpinnerModel {

	private static final BigInteger ZERO = BigInteger.valueOf(0);

	private NumberTextField editor = null;
	private BigInteger stepSize;

	public NumberSpinnerModel() {
	}

	public NumberSpinnerModel(long initialValue, long stepSize) {
		if (stepSize <= 0) {
			throw new IllegalStateException("stepSize must be more than zero");
		}

		setup(stepSize);
		final long iv = initialValue;
		// The first value is applied later on the event thread, because setValue needs an editor
		// that is not attached yet when the constructor runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setValue(Long.valueOf(iv));
			}
		});
	}

	public void setEditor(NumberTextField editor) {
		this.editor = editor;
	}

	private NumberTextField getEditor() {
		if (editor == null) {
			throw new IllegalStateException("The editor on this spinner model *must* be set before the model gets it's value set.");
		}
		return editor;
	}

	/**
	 * Returns text, not a number, because the value lives as text in the editor.
	 */
	public Object getNextValue() {

		BigInteger currentValue;
		try {
			// This reads the editor field directly, so it throws NullPointerException rather than
			// the message from getEditor() when no editor is set.
			currentValue = editor.getValueAsBigIntegerUnchecked();
		} catch (IllegalStateException ex) {
			// The number shown in the field is not OK, for some reason.  Can't get the next value.
			return null;
		}
		if (currentValue == null) {
			return createEmptySpinnerValue();
		}
		BigInteger newValue = currentValue.add(stepSize);
		BigInteger minValue = getEditor().getMinValue();
		BigInteger maxValue = getEditor().getMaxValue();
		// A step that is still below min jumps to min; one that would pass max keeps the current
		// value. For example, with min 5, max 10 and step 3, 1 goes to 5 and 9 stays 9.
		if (minValue != null && isALessThanB(newValue, minValue)) {
			newValue = minValue;
		} else if (maxValue != null && isAMoreThanB(newValue, maxValue)) {
			newValue = currentValue;
		}
		return newValue.toString();
	}

	public Object getPreviousValue() {

		BigInteger currentValue;
		try {
			currentValue = editor.getValueAsBigIntegerUnchecked();
		} catch (IllegalStateException ex) {
			// The number shown in the field is not OK, for some reason.  Can't get the previous value.
			return null;
		}
		if (currentValue == null) {
			return createEmptySpinnerValue();
		}
		// Stepping down mirrors getNextValue: below min keeps the current value, above max jumps
		// to max.
		BigInteger newValue = currentValue.subtract(stepSize);
		BigInteger minValue = getEditor().getMinValue();
		BigInteger maxValue = getEditor().getMaxValue();
		if (minValue != null && isALessThanB(newValue, minValue)) {
			newValue = currentValue;
		} else if (maxValue != null && isAMoreThanB(newValue, maxValue)) {
			newValue = maxValue;
		}
		return newValue.toString();
	}

	// The field is currently empty.  Find out what the user would expect to see when hitting the up/down arrows.
	private String createEmptySpinnerValue() {
		BigInteger minValue = getEditor().getMinValue();
		if (minValue == null) {
			// No min value set; leave the field as it is.
			return null;
		}
		// When min is negative the empty field starts at 0; otherwise it starts at min. For
		// example, min -5 gives 0 and min 3 gives 3.
		if (isALessThanB(minValue, ZERO)) {
			return ZERO.toString();
		} else {
			return minValue.toString();
		}
	}

	private boolean isALessThanB(BigInteger a, BigInteger b) {
		return a.compareTo(b) < 0 ? true : false;
	}

	private boolean isAMoreThanB(BigInteger a, BigInteger b) {
		return a.compareTo(b) > 0 ? true : false;
	}

	/**
	 * Only String and integral boxed types up to Long are accepted. BigInteger is rejected, so the
	 * result of getNextValue is passed back as a String.
	 */
	public void setValue(Object value) {
		// If the new value is the same as the old value, don't bother firing
		if (getTextValue().equals(value)) {
			return;
		}

		String newValue;
		if (value == null) {
			newValue = null;
		} else if (value instanceof String) {
			newValue = (String)value;
		} else if (value instanceof Byte) {
			newValue = ((Byte)value).toString();
		} else if (value instanceof Short) {
			newValue = ((Short)value).toString();
		} else if (value instanceof Integer) {
			newValue = ((Integer)value).toString();
		} else if (value instanceof Long) {
			newValue = ((Long)value).toString();
		} else {
			throw new IllegalArgumentException("value parameter cannot be instance of " + value.getClass());
		}

		NumberTextField editorComp = getEditor();
		// The text is set unformatted and reformatValue then adds grouping, so a String such as
		// 1000 shows as 1,000 in an English locale.
		editorComp.setText(newValue);
		editorComp.reformatValue();
		fireStateChanged();
	}

	public void setStepSize(long stepSize) {
		this.stepSize = BigInteger.valueOf(stepSize);
	}

	public void setup(long stepSize) {
		setStepSize(stepSize);
	}

	public String getTextValue() {
		return editor.getText().trim();
	}

	public Object getValue() {
		return getTextValue();
	}
}
