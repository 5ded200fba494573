/*
 * JSpinner whose model is a NumberSpinnerModel and whose editor is a NumberTextField, both fixed
 * for the spinner's lifetime. The editor holds the text, the number format and the min/max range;
 * the model holds the step size and reads the editor's text when stepping. setup splits its
 * arguments between the two, and all typed reads delegate to the editor's parsing and range
 * checks.
 */
package com.elratia.common.client.components;

import java.math.BigInteger;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;

public class NumberSpinner extends JSpinner {

	public NumberSpinner(String fieldName) {
		super(new NumberSpinnerModel());
		// Needed because the editor was built inside the super constructor before any name was
		// set, so it got a null name there.
		init(fieldName);
	}

	public NumberSpinner(String fieldName, long initialValue, long minValue, long maxValue, long stepSize, boolean alsoSetColumns) {
		super(new NumberSpinnerModel());
		init(fieldName);
		setup(minValue, maxValue, stepSize, alsoSetColumns);
		setValue(initialValue);
	}

	public void setNumberFormat(NumberFormat nf) {
		getRealEditor().setNumberFormat(nf);
	}

	private void init(String fieldName) {
		setName(fieldName);
		getRealEditor().setName(fieldName);
	}

	/**
	 * JSpinner's constructor calls this directly, not through setModel or setEditor, so the
	 * throwing overrides below are not hit; it also hands the editor to the model, which the model
	 * requires before any value is set.
	 */
	protected JComponent createEditor(SpinnerModel model) {
		NumberTextField editor = new NumberTextField(getName());
		editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		editor.setHorizontalAlignment(SwingConstants.RIGHT);
		((NumberSpinnerModel)model).setEditor(editor);

		return editor;
	}

	private NumberSpinnerModel getRealModel() {
		return (NumberSpinnerModel)getModel();
	}

	private NumberTextField getRealEditor() {
		return (NumberTextField)getEditor();
	}

	public void setModel(SpinnerModel model) {
		// Refused because getRealModel and getRealEditor cast to the concrete model and editor
		// types.
		throw new RuntimeException("You cannot set the model on this type of spinner");
	}

	public void setEditor(JComponent editor) {
		throw new RuntimeException("You cannot set the editor on this type of spinner.");
	}

	public void setup(long minValue, long maxValue, long stepSize, boolean alsoSetColumns) {
		getRealModel().setup(stepSize);
		getRealEditor().setup(minValue, maxValue, alsoSetColumns);
	}

	public void setValue(long value) {
		super.setValue(new Long(value));
	}

	public void setValue(Number value) {
		super.setValue(value);
	}

	public BigInteger getValueAsBigInteger() throws IllegalStateException {
		return getRealEditor().getValueAsBigInteger();
	}

	public long getValueAsLong() throws IllegalStateException {
		return getRealEditor().getValueAsLong();
	}

	public int getValueAsInt() throws IllegalStateException {
		return getRealEditor().getValueAsInt();
	}

	/**
	 * Returns the range-checked BigInteger from the editor rather than the model's raw text, so an
	 * empty, non-numeric or out-of-range field throws IllegalStateException.
	 */
	public Object getValue() throws IllegalStateException {
		return getValueAsBigInteger();
	}

	public boolean hasValue() {
		return getRealEditor().hasValue();
	}
}
