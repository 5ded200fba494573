/*
 * A JSpinner for decimal values. Its editor is a DecimalTextField and its model a
 * DecimalSpinnerModel linked to that field. The model reads and writes the field's text, while
 * this class converts values to and from BigDecimal. setup has to run before values are read,
 * because the field needs its minimum and precision.
 */
package com.elratia.network.gui.performancecenter.spinner;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;

public class DecimalSpinner extends JSpinner {

    public DecimalSpinner(String name) {
        // JSpinner's constructor calls createEditor, which links the new field to the model before
        // anything sets a value.
        super(new DecimalSpinnerModel());
        init(name);
    }

    public void setNumberFormat(NumberFormat nf) {
        getRealEditor().setNumberFormat(nf);
    }

    private void init(String name) {
        setName(name);
        // The editor was created inside the super constructor, before the name was set, so it is
        // given the name here.
        getRealEditor().setName(name);
    }

    protected JComponent createEditor(SpinnerModel model) {

        // The field is handed to the model below; without that link the model throws
        // IllegalStateException when used.
        DecimalTextField editor = new DecimalTextField(getName());
        editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        editor.setHorizontalAlignment(SwingConstants.RIGHT);
        ((DecimalSpinnerModel) model).setEditor(editor);
        return editor;
    }

    private DecimalSpinnerModel getRealModel() {
        return (DecimalSpinnerModel) getModel();
    }

    private DecimalTextField getRealEditor() {
        return (DecimalTextField) getEditor();
    }

    public void setup(float minValue, float maxValue, float stepSize, boolean setColumns) {
        // The model goes first: it stores the step and resets the text to zero at the step's
        // precision; then the field takes its bounds, precision and font.
        getRealModel().setup(stepSize);
        getRealEditor().setup(minValue, maxValue, stepSize, setColumns);
    }

    public void setValue(Number value) {
        // Numbers that are not BigDecimal are converted through their string form, so a Float 1.5
        // becomes BigDecimal 1.5 instead of a binary expansion.
        super.setValue(value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString()));
    }

    public BigDecimal getValueAsBigDecimal() throws IllegalStateException {
        return getRealEditor().getValueAsBigDecimal();
    }

    public Object getValue() throws IllegalStateException {
        // Returns the field's value checked against bounds and precision, not the model's text,
        // and throws IllegalStateException when a check fails.
        return getValueAsBigDecimal();
    }
}
