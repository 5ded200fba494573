/*
 * Builds one editable row of a filter editor: a field combo box, an operator combo box, a value
 * editor that depends on the chosen field, and remove and add buttons that hand this row to the
 * owning EditFilterDialog. Picking a field fires filterChanged, which swaps in the matching value
 * editor and reloads the operators from that field, so the value editor always matches the
 * selected field's UI type. setData loads a FilterCriteria into these controls. For a protected
 * criteria it instead replaces them with a read-only label and keeps the criteria. getData returns
 * that kept criteria, or builds a new one from the controls.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.FilterFieldList;
import com.elratia.common.core.filter.FilterField_ByteSize;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SingleEditFilterPanel extends JPanel {
    /**
     * Shared by all rows for tooltips, error messages and the operator labels built in
     * OperatorItem.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SingleEditFilterPanel.class);

    private JComboBox filterComboBox = new JComboBox();
    private JComboBox operatorsComboBox = new JComboBox();
    /**
     * Replaced on every field change; setData and getData cast it by the selected field's UI type,
     * so they rely on filterChanged having run for the current selection.
     */
    private JComponent valueComponent = null;
    private JButton removeButton = new JButton();
    private JButton addButton = new JButton();
    private DataLabel protectedLabel = new DataLabel();

    /**
     * Non-null only while the row shows the protected label; hasData then reports true and getData
     * hands this object back unchanged.
     */
    private FilterCriteria protectedCriteria = null;

    private FilterField[] filterFields;
    private final EditFilterDialog editFilterDialog;
    /**
     * Only stored and exposed through the accessors below; the panel's own layout and data
     * handling never read it.
     */
    private int rowNumber;

    public SingleEditFilterPanel(EditFilterDialog editFilterDialog, FilterField[] fields, int rowNumber) {
        this.editFilterDialog = editFilterDialog;
        this.rowNumber = rowNumber;
        // jbInit runs first so the field combo box listener is already attached when init fills
        // and selects the combo box, and the value editor exists before anything reads it.
        jbInit();
        init(fields);
    }

    private void init(FilterField[] fields) {
        filterFields = fields;

        // Minimum, preferred and maximum sizes are all set to the preferred size of a 28-column
        // HSJTextField.
        filterComboBox.setMinimumSize(new HSJTextField(28).getPreferredSize());
        filterComboBox.setPreferredSize(filterComboBox.getMinimumSize());
        filterComboBox.setMaximumSize(filterComboBox.getMinimumSize());
        // The empty first entry means no field chosen, so field i sits at combo index i + 1;
        // hasData tests for index > 0 and setData selects i + 1.
        filterComboBox.addItem("");
        for (int j = 0; j < fields.length; j++) {
            filterComboBox.addItem(fields[j]);
        }
        filterComboBox.setSelectedIndex(0);
    }

    private void jbInit() {
        this.setLayout(new GridBagLayout());

        filterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filterChanged();
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeButton_actionPerformed();
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButton_actionPerformed();
            }
        });

        operatorsComboBox.setMinimumSize(new HSJTextField(25).getPreferredSize());
        operatorsComboBox.setPreferredSize(operatorsComboBox.getMinimumSize());
        operatorsComboBox.setEnabled(false);

        // The value editor must exist before addSelectionComponents, which removes and re-adds it;
        // with nothing selected yet it is a plain text field, and it starts disabled like the
        // operator box.
        setupOrSwapValueComponent();
        valueComponent.setEnabled(false);
        addSelectionComponents();

        // Trying to get the buttons square.
        Dimension buttonSize = new Dimension((int) operatorsComboBox.getPreferredSize().getHeight(), (int) operatorsComboBox
                .getPreferredSize().getHeight());

        ImageIcon removeIcon = HSImages.getImage("com/elratia/common/client/images/minus.png");
        removeButton.setIcon(removeIcon);
        removeButton.setToolTipText(rbh.getText("removeRow"));
        removeButton.setHorizontalAlignment(SwingConstants.CENTER);
        removeButton.setVerticalAlignment(SwingConstants.CENTER);
        removeButton.setPreferredSize(buttonSize);
        removeButton.setMinimumSize(buttonSize);
        // Columns 0 to 2 hold the field, operator and value controls, so the remove and add
        // buttons take columns 3 and 4 at their fixed square size.
        this.add(removeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                4, 4, 4, 4), 0, 0));

        ImageIcon addIcon = HSImages.getImage("com/elratia/common/client/images/plus.png");
        addButton.setIcon(addIcon);
        addButton.setToolTipText(rbh.getText("addRow"));
        addButton.setPreferredSize(buttonSize);
        addButton.setMinimumSize(buttonSize);
        this.add(addButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4,
                4, 4, 4), 0, 0));

        // Preferred width is the sum of the three selector widths only, leaving out the buttons
        // and insets; the height is that of a default HSJTextField.
        this.setPreferredSize(new Dimension((int) (filterComboBox.getPreferredSize().getWidth()
                + operatorsComboBox.getPreferredSize().getWidth() + valueComponent.getPreferredSize().getWidth()), (int) new HSJTextField()
                .getPreferredSize().getHeight()));
    }

    /**
     * Creates a new value editor for the selected field's UI type and puts it in column 2 in place
     * of the old one. Anything that is not a FilterField, such as the empty entry, counts as type
     * 0. Types 0 and 1 give a text field, 2 a DatePicker, 3 a TimeSpinner, 4 a combined date and
     * time panel, 5 a combo box of the field's displayable items, and 6 a ByteSizeComponent; any
     * other type throws IllegalArgumentException.
     */
    private void setupOrSwapValueComponent() {
        JComponent oldValueComponent = valueComponent;

        Object currentFilter = filterComboBox.getSelectedItem();

        FilterField filterField;
        int uiType;
        if (currentFilter instanceof FilterField) {
            filterField = (FilterField) currentFilter;
            uiType = filterField.getUIType();
        } else {
            filterField = null;
            uiType = 0;
        }

        switch (uiType) {
        case 0:
        case 1:
            valueComponent = new HSJTextField();
            break;
        case 2:
            valueComponent = new DatePicker();
            break;
        case 3:
            valueComponent = new TimeSpinner(TimeSpinner.ZEROS_HOUR_ONE_MINUTE);
            break;
        case 4:
            valueComponent = new TimestampPanel();
            break;
        case 5:
            JComboBox comboBox = new JComboBox();

            // A field reporting type 5 must be a FilterFieldList, or this cast throws
            // ClassCastException.
            FilterFieldList filterFieldList = (FilterFieldList) filterField;
            Object[] values = filterFieldList.getDisplayableItems();
            for (int i = 0; i < values.length; i++) {
                comboBox.addItem(values[i]);
            }
            valueComponent = comboBox;
            break;
        case 6:
            // The field's unit of measure is passed to the byte size editor only when the field is
            // a FilterField_ByteSize; otherwise the editor is built without one.
            if (currentFilter instanceof FilterField_ByteSize) {
                FilterField_ByteSize filterFieldByteSize = (FilterField_ByteSize) currentFilter;
                valueComponent = new ByteSizeComponent(filterFieldByteSize.getUOM());
            } else {
                valueComponent = new ByteSizeComponent();
            }
            break;
        default:
            throw new IllegalArgumentException(uiType + " is not a valid value for the uiType.");
        }

        // The value editor is sized like a 25-column text field, the same width given to the
        // operator box.
        valueComponent.setMinimumSize(new HSJTextField(25).getPreferredSize());
        valueComponent.setPreferredSize(valueComponent.getMinimumSize());

        // Removing the old editor first keeps exactly one component in column 2; on the first call
        // from jbInit there is no old editor.
        if (oldValueComponent != null) {
            this.remove(oldValueComponent);
        }

        this.add(valueComponent, new GridBagConstraints(2, 0, 1, 1, .3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));

        revalidate();
    }

    /**
     * Restores the field, operator and value controls in columns 0 to 2 after the protected label
     * is taken away; jbInit uses it for the first layout and clearData uses it when leaving
     * protected mode.
     */
    private void addSelectionComponents() {
        this.remove(protectedLabel);
        this.remove(valueComponent);

        this.add(filterComboBox, new GridBagConstraints(0, 0, 1, 1, .3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));
        this.add(operatorsComboBox, new GridBagConstraints(1, 0, 1, 1, .3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));

        this.add(valueComponent, new GridBagConstraints(2, 0, 1, 1, .3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));

        revalidate();
    }

    /**
     * For ordinary criteria it selects the field, then the operator, then the value, in that
     * order. Selecting the field fires filterChanged, which rebuilds the operator list and the
     * value editor that the later steps cast and fill.
     */
    public void setData(FilterCriteria criteria) {

        if (!criteria.getProtectedCriteria()) {

            protectedCriteria = null;

            // Find the field
            String field = criteria.getFieldName();
            boolean fieldFound = false;
            // The first field whose doesFieldNameMatch accepts the name wins; if none does, a
            // RuntimeException names the missing field.
            for (int i = 0; (i < filterFields.length); i++) {
                if (filterFields[i].doesFieldNameMatch(field)) {
                    filterComboBox.setSelectedIndex(i + 1);
                    fieldFound = true;
                    break;
                }
            }

            if (!fieldFound) { throw new RuntimeException("Field named " + field + " is not defined."); }

            // need to fudge the operator from int to the combo box index
            int op = criteria.getOperator();
            for (int i = 0; i < operatorsComboBox.getItemCount(); i++) {
                OperatorItem item = (OperatorItem) operatorsComboBox.getItemAt(i);
                if (item.number == op) {
                    operatorsComboBox.setSelectedIndex(i);
                    break;
                }
            }

            FilterField filterField = (FilterField) filterComboBox.getSelectedItem();
            // The value's type must match the UI type: String for types 0, 1 and 6, Date for types
            // 2 to 4, and an item of the list for type 5.
            Object value = filterField.getValueFromCriteria(criteria);

            switch (filterField.getUIType()) {
            case 0:
            case 1:
                HSJTextField tf = (HSJTextField) valueComponent;
                tf.setText((String) value);
                break;
            case 2:
                DatePicker datePicker = (DatePicker) valueComponent;
                datePicker.setSelectedDate((Date) value);
                break;
            case 3:
                TimeSpinner timeSpinner = (TimeSpinner) valueComponent;
                timeSpinner.setTime((Date) value);
                break;
            case 4:
                TimestampPanel timestampPanel = (TimestampPanel) valueComponent;
                timestampPanel.setTimestamp((Date) value);
                break;
            case 5:
                JComboBox comboBox = (JComboBox) valueComponent;
                comboBox.setSelectedItem(value);
                break;
            case 6:
                ByteSizeComponent byteSizeComponent = (ByteSizeComponent) valueComponent;

                // Type 6 needs a FilterField_ByteSize so the value can be set with its unit of
                // measure; any other field class throws IllegalArgumentException.
                if (filterField instanceof FilterField_ByteSize) {
                    FilterField_ByteSize filterField_ByteSize = (FilterField_ByteSize) filterField;
                    byteSizeComponent.setValue((String) value, filterField_ByteSize.getUOM());
                } else {
                    throw new IllegalArgumentException("Error setting filter value.");
                }
                break;
            }
        } else {
            // The protected criteria is kept as a whole, and one label spanning columns 0 to 2
            // replaces the three controls, borrowing the field combo box border and showing a
            // warning icon.
            protectedCriteria = criteria;
            protectedLabel.setText(rbh.getMsg("protected_criteria", criteria.getProtectedText()));
            protectedLabel.setIcon(HSImages.getImage("com/elratia/common/client/images/warning_16.png"));
            protectedLabel.setBorder(filterComboBox.getBorder());
            this.remove(filterComboBox);
            this.remove(operatorsComboBox);
            this.remove(valueComponent);
            this.add(protectedLabel, new GridBagConstraints(0, 0, 3, 1, .3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(4, 4, 4, 4), 0, 0));

        }
    }

    /**
     * Leaves protected mode if needed, then selects the empty field entry. filterChanged then
     * empties and disables the operator box and swaps in a fresh, disabled text field, which drops
     * any old value.
     */
    public void clearData() {
        if (protectedCriteria != null) {
            protectedCriteria = null;
            addSelectionComponents();
        }

        filterComboBox.setSelectedIndex(0);
        if (operatorsComboBox.getItemCount() > 0) {
            operatorsComboBox.setSelectedItem(null);
        }
        filterChanged();
    }

    /**
     * True when a real field is chosen (index > 0) or a protected criteria is shown.
     */
    public boolean hasData() {
        return (filterComboBox.getSelectedIndex() > 0 || protectedCriteria != null);
    }

    /**
     * Returns the protected criteria as is, or null when no field is chosen. Otherwise it reads
     * the operator number and the value for the field's UI type and asks the field to validate it.
     * When the value is valid, the field builds the criteria from its massaged form; when it is
     * not, the result is null.
     */
    public FilterCriteria getData() {
        if (protectedCriteria != null) { return protectedCriteria; }

        Object selectedFilterItem = filterComboBox.getSelectedItem();

        // The protected case has already returned, so from here only the field index decides.
        if (!hasData()) { return null; }

        FilterField field = (FilterField) selectedFilterItem;
        OperatorItem item = (OperatorItem) operatorsComboBox.getSelectedItem();
        int operatorIndex = item.number;
        Object fieldValue = null;

        int UIType = field.getUIType();

        switch (UIType) {
        case 0:
        case 1:
            HSJTextField filterValue = (HSJTextField) valueComponent;
            // Case is applied before trimming; for example "  ab c " with string case 1 becomes "
            // AB C " and then "AB C", while any case setting other than 1 or 2 leaves the letters
            // unchanged.
            Serializable value = filterValue.getText();
            // enforce case setting (1 = upper case, 2 = lower case)
            if (field.getStringCase() == 1) {
                value = ((String) value).toUpperCase();
            }
            else if (field.getStringCase() == 2) {
                value = ((String) value).toLowerCase();
            }

            // trim the field regardless of case sensitivity
            fieldValue = ((String) value).trim();
            break;
        case 2:
            // A date that cannot be parsed becomes null, leaving field.valid to accept or reject
            // it.
            try {
                DatePicker datePicker = (DatePicker) valueComponent;
                fieldValue = datePicker.getSelectedDate();
            } catch (ParseException e) {
                fieldValue = null;
            }
            break;
        case 3:
            try {
                TimeSpinner timeValue = (TimeSpinner) valueComponent;
                // An all-zero time is rejected with an IllegalArgumentException carrying the
                // localized zero_time message, which leaves getData uncaught; a parse failure
                // instead yields null.
                if (!timeValue.isZeroTime()) {
                    fieldValue = timeValue.getTime();
                } else {
                    throw new IllegalArgumentException(rbh.getMsg("zero_time"));
                }
            } catch (ParseException e) {
                fieldValue = null;
            }
            break;
        case 4:
            // getTimestamp throws IllegalArgumentException for a zero time, a parse failure or a
            // missing date or time; a good result is copied into a StaticDate by its epoch
            // milliseconds.
            TimestampPanel timestampValue = (TimestampPanel) valueComponent;
            Date temp = timestampValue.getTimestamp();
            fieldValue = new StaticDate(temp.getTime());
            break;
        case 5:
            JComboBox comboBox = (JComboBox) valueComponent;
            fieldValue = (Serializable) comboBox.getSelectedItem();
            break;
        case 6:
            ByteSizeComponent byteSizeComponent = (ByteSizeComponent) valueComponent;
            fieldValue = (String) byteSizeComponent.getValue();
            break;
        }

        FilterCriteria criteria = null;
        // Only a value the field accepts for this operator reaches getMassagedValue and
        // getFilterCriteria; otherwise getData returns null.
        if (field.valid(operatorIndex, fieldValue)) {
            Serializable massagedValue = (Serializable) field.getMassagedValue(fieldValue);
            criteria = field.getFilterCriteria(operatorIndex, massagedValue);
        }

        return criteria;
    }

    /**
     * Pairs a date picker with a time spinner for type 4 fields; the spinner's column has weight
     * 1.0 and the picker's 0.0, so any extra width goes to the spinner.
     */
    private static class TimestampPanel extends JPanel {
        DatePicker date = new DatePicker();
        TimeSpinner time = new TimeSpinner(TimeSpinner.ZEROS_HOUR_ONE_MINUTE);

        public TimestampPanel() {
            super();
            this.setLayout(new GridBagLayout());
            this.add(date, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
                    0, 1, 0, 2), 0, 0));
            this.add(time, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
                    0, 2, 1, 1), 0, 1));
        }

        /**
         * Both parts receive the same Date: the picker shows its day and the spinner its time.
         */
        public void setTimestamp(Date time) {
            date.setSelectedDate(time);
            this.time.setTime(time);
        }

        /**
         * Rejects a zero time, and turns a parse failure into an IllegalArgumentException with the
         * parser's localized message; otherwise it merges the two parts through
         * combineDateAndTime.
         */
        public Date getTimestamp() {
            try {
                if (!time.isZeroTime()) {
                    return combineDateAndTime(date.getSelectedDate(), time.getTime());
                } else {
                    throw new IllegalArgumentException(rbh.getMsg("zero_time"));
                }
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Starts from the time value and overwrites only its year, month and day with the date's,
     * using default-zone calendars. For example, a date at midnight of some day and a time of
     * 14:30 give that day at 14:30, with the time's seconds and milliseconds kept.
     */
    private static Date combineDateAndTime(Date date, Date time) {
        if (date == null) { throw new IllegalArgumentException(rbh.getMsg("date_error")); }

        if (time == null) { throw new IllegalArgumentException(rbh.getMsg("time_error")); }

        Calendar timeCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();

        timeCal.setTime(time);
        dateCal.setTime(date);

        timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));

        return timeCal.getTime();
    }

    /**
     * Links an operator number to its localized label, looked up under "operator_" plus the
     * number; toString returns the label, so the combo box shows text while getData and setData
     * use number.
     */
    class OperatorItem {

        int number;
        String text;

        OperatorItem(int number) {
            this.number = number;
            this.text = rbh.getText("operator_" + number);
        }

        /**
         * The number is parsed with Integer.parseInt, which throws NumberFormatException for
         * non-numeric text, and the raw string forms the key, so "07" gives number 7 but key
         * "operator_07".
         */
        OperatorItem(String number) {
            this.number = Integer.parseInt(number);
            this.text = rbh.getText("operator_" + number);
        }

        public String toString() {
            return text;
        }

    }

    /**
     * The value editor is swapped first so it always matches the new selection. The empty entry
     * clears the operator list and disables both controls. A real field enables them and refills
     * the operators from the field's getOperatorArray, in order.
     */
    private void filterChanged() {
        int selectedIndex = filterComboBox.getSelectedIndex();
        setupOrSwapValueComponent();

        if (selectedIndex == 0) {
            operatorsComboBox.removeAllItems();
        }

        boolean opAndValueEnabled = (selectedIndex != 0);

        operatorsComboBox.setEnabled(opAndValueEnabled);

        valueComponent.setEnabled(opAndValueEnabled);

        if (opAndValueEnabled) {
            FilterField filterField = (FilterField) filterComboBox.getSelectedItem();
            operatorsComboBox.removeAllItems();

            String[] operators = filterField.getOperatorArray();
            for (int i = 0; i < operators.length; i++) {
                operatorsComboBox.addItem(new OperatorItem(operators[i]));
            }
        }
    }

    /**
     * Lets the owning dialog switch off removal for this row.
     */
    public void setRemoveButtonEnabled(boolean enabled) {
        removeButton.setEnabled(enabled);
    }

    /**
     * The dialog receives this panel itself, so it can find and drop the right row.
     */
    private void removeButton_actionPerformed() {
         this.editFilterDialog.removeRow(this);
    }

    /**
     * The dialog gets this panel as the anchor for inserting the new row below it.
     */
    private void addButton_actionPerformed() {
        this.editFilterDialog.addRowBelow(this);
    }

    /**
     * rowNumber is kept only for the owning code, which can read and renumber it; the panel
     * ignores it.
     */
    protected int getRowNumber() {
        return rowNumber;
    }

    protected void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    /**
     * Sends focus to the field combo box and returns requestFocusInWindow's result, which is false
     * when the request is sure to fail.
     */
    public boolean setFocusInWindow() {
        return filterComboBox.requestFocusInWindow();
    }
}
