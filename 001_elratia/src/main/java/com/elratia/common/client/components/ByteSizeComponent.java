/*
 * Swing panel for entering a byte count as a number plus a unit picked from a combo box of bytes,
 * KB, MB and GB. setValue takes a byte string and picks a display unit, starting from a preferred
 * one. It writes the scaled number into a text field that accepts only certain characters.
 * getValue reverses this: it parses the text in the current unit, checks its range and returns
 * whole bytes as a string. The state they share is currentUOM, set by setValue and by the combo
 * listener, and both constructors build the field and combo through initialize before either
 * method can run.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JPanel;

public class ByteSizeComponent extends JPanel {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ByteSizeComponent.class);
    /**
     * These values are also combo indexes and positions in ITEMS, so the order bytes, KB, MB, GB
     * must match in all three.
     */
    public final static int UOM_BYTES = 0;
    public final static int UOM_KB = 1;
    public final static int UOM_MB = 2;
    public final static int UOM_GB = 3;

    public final static long LONG_ZERO = 0;
    /**
     * MB and GB here are 1024000 and 1024000000 bytes, that is 1000 KB and 1000000 KB. The double
     * and float copies below and the literals in getCurrentUOM repeat the same figures, so a
     * change must be made in every place.
     */
    public final static long LONG_KB = 1024;
    public final static long LONG_MB = 1024000;
    public final static long LONG_GB = 1024000000;

    private final static double DOUBLE_KB = 1024;
    private final static double DOUBLE_MB = 1024000;
    private final static double DOUBLE_GB = 1024000000;

    private final static float FLOAT_KB = 1024;
    private final static float FLOAT_MB = 1024000;
    private final static float FLOAT_GB = 1024000000;

    private HSJComboBox jComboBox = null;
    RestrictedInputTextField diskSizeField = null;
    /**
     * preferredUOM is where getCurrentUOM starts its search. currentUOM is the unit the field text
     * is in, and the one getValue converts from.
     */
    private int preferredUOM = 0;
    private int currentUOM = 0;

    /**
     * Label order follows the UOM constants, and validate also uses these labels to name the unit
     * in its error messages.
     */
    private static final Object[] ITEMS = { rbh.getText("bytes"), rbh.getText("kb"), rbh.getText("mb"),
        rbh.getText("gb") };

    /**
     * Both character sets are read from the bundle on first use and then kept.
     */
    private String validNumbers = null;
    private String validDecimal = null;

    /**
     * This is the default constructor
     */
    public ByteSizeComponent() {
        super();
        initialize();
    }

    /**
     * Constructor that accepts the preferred unit of measure.
     *
     * @param passedUOM
     *            the preferred unit of measure (one of the UOM_ constants)
     */
    public ByteSizeComponent(final int passedUOM) {
        // this() builds the combo box first, so the selection below has a component to act on.
        this();
        this.preferredUOM = passedUOM;
        jComboBox.setSelectedIndex(this.preferredUOM);
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        this.setLayout(new BorderLayout());

        this.add(getJPanel(), BorderLayout.CENTER);
    }

    private JPanel jPanel = null;

    /**
     * Built once and cached. The text field sits in column 0 with weightx 1 so it takes any extra
     * width, while the combo in column 1 has weight 0 and keeps its own width. Both get 4-pixel
     * top and bottom insets.
     */
    public JPanel getJPanel() {
        if (jPanel == null) {
            java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.weightx = 0.0D;
            gridBagConstraints2.insets = new java.awt.Insets(4, 0, 4, 0);

            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 1;
            java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);

            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 0;
            jPanel = new JPanel();
            jPanel.setLayout(new java.awt.GridBagLayout());
            jPanel.add(getDiskSizeField(), gridBagConstraints);
            jPanel.add(getJComboBox(), gridBagConstraints2);
        }
        return jPanel;
    }

    /**
     * This method initializes diskSizeField
     *
     * @return RestrictedInputTextField
     */
    private RestrictedInputTextField getDiskSizeField() {
        if (diskSizeField == null) {
            // Starts with only the plain number characters allowed, matching bytes, until a larger
            // unit is chosen.
            diskSizeField = new RestrictedInputTextField(17, false);
            if (validNumbers == null) {
                validNumbers = rbh.getText("valid_numbers");
            }
            diskSizeField.setValidCharacters(validNumbers);

            diskSizeField.setPreferredSize(new java.awt.Dimension(100, 22));
            diskSizeField.setMinimumSize(new java.awt.Dimension(100, 22));
        }
        return diskSizeField;
    }

    /**
     * bytes must be a whole-number string, because getCurrentUOM runs Long.parseLong on it. uom is
     * only the starting unit: getCurrentUOM may step down and sets currentUOM before the combo
     * moves. For example, "5000000" with UOM_GB shows "4.88" with MB selected.
     */
    public void setValue(final String bytes, final int uom) {

        this.preferredUOM = uom;
        jComboBox.setSelectedIndex(getCurrentUOM(bytes));
        if (currentUOM == UOM_BYTES) {
            diskSizeField.setText(bytes);
        } else {
            diskSizeField.setText(getConvertedSize(bytes));
        }

        // Refreshes the allowed characters for the unit just selected, adding the decimal point
        // unless it is bytes.
        setValidNumbers();

    }

    /**
     * applyPattern replaces the earlier settings, which leaves at most two decimals, no grouping
     * and no trailing zeros. For example, 1,536,000 bytes in MB gives "1.5". The cast assumes the
     * root locale's NumberFormat is a DecimalFormat.
     */
    private static String getStringFromDouble(final double size) {

        NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
        DecimalFormat df = (DecimalFormat) nf;
        df.setDecimalSeparatorAlwaysShown(false);
        df.setMaximumFractionDigits(2);
        df.applyPattern("#################.##");
        return df.format(size);

    }

    /**
     * Returns the entered value converted to bytes, as a String, according to
     * the unit of measure currently selected.
     *
     * @return java.lang.Object bytes (as a String)
     * @throws IllegalArgumentException
     *             if the entry is missing, invalid or out of range
     * @see #setValue
     */
    public Object getValue() throws IllegalArgumentException {
        // Each branch parses the text in the field's unit and checks a bound stated in that same
        // unit, then scales to bytes.
        Object theValue = diskSizeField.getText();
        long myLong = 0;

        double myDouble = 0;
        // Verify required entry and fix up the value
        // if it is the Bytes unit of measure.

        switch (currentUOM) {
            case UOM_BYTES:
                myLong = getLongFromString(theValue.toString());
                validate(myLong, Long.MAX_VALUE);
                return Long.toString(myLong);
            case UOM_KB:
                myDouble = getDoubleFromString(theValue.toString());
                validate(myDouble, 9007199254740991L);

                // The cast truncates toward zero: 1.5 KB gives 1536.0 and "1536", and 0.001 KB
                // gives 1.024 and "1".
                myDouble = myDouble * 1024;
                myLong = (long) myDouble;
                return Long.toString(myLong);
            case UOM_MB:
                myDouble = getDoubleFromString(theValue.toString());
                validate(myDouble, 9007199254740L);

                // For example, "2.5" MB times 1024000 gives "2560000".
                myDouble = myDouble * DOUBLE_MB;
                myLong = (long) myDouble;
                return Long.toString(myLong);
            case UOM_GB:
                myDouble = getDoubleFromString(theValue.toString());
                validate(myDouble, 9007199254L);

                // For example, "0.01" GB times 1024000000 gives "10240000".
                myDouble = myDouble * DOUBLE_GB;
                myLong = (long) myDouble;
                return Long.toString(myLong);
            default:
                // Reached only when currentUOM holds a value outside 0 to 3.
                throw new IllegalArgumentException("Invalid UOM parameter: " + this.currentUOM);
        }
    }

    /**
     * The bound is symmetric: a value above maxValue or below its negative is rejected with a
     * message naming the limit and the current unit's label. With Long.MAX_VALUE as the bound,
     * only Long.MIN_VALUE fails the lower check.
     */
    private void validate(final long value, final long maxValue) {
        if (value > maxValue) {
            throw new IllegalArgumentException(rbh.getMsg("cannot_exceed", Long.valueOf(maxValue), ITEMS[currentUOM]));
        }

        if (value < -maxValue) {
            throw new IllegalArgumentException(rbh.getMsg("cannot_be_less_than", Long.valueOf(-maxValue),
                    ITEMS[currentUOM]));
        }
    }

    /*
     * Range check for fractional values.
     *
     * @param value @param maxValue
     */
    private void validate(final double value, final long maxValue) {
        // The bound is in the entered unit and is compared before scaling to bytes, so fractional
        // entries such as 0.5 are checked as they stand.
        if (value > maxValue) {
            throw new IllegalArgumentException(rbh.getMsg("cannot_exceed", Long.valueOf(maxValue), ITEMS[currentUOM]));
        }

        if (value < -maxValue) {
            throw new IllegalArgumentException(rbh.getMsg("cannot_be_less_than", Long.valueOf(-maxValue),
                    ITEMS[currentUOM]));
        }
    }

    /**
     * Empty text gives the entry_required message, and any parse failure becomes entry_invalid
     * with the text, so callers only ever see IllegalArgumentException.
     */
    private double getDoubleFromString(final String value) {
        if (value.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("entry_required"));
        }

        double doubleValue = 0;

        try {
            doubleValue = Double.parseDouble(value);
        } catch (Exception ex) {
            throw new IllegalArgumentException(rbh.getMsg("entry_invalid", value));
        }

        return doubleValue;
    }

    /**
     * Used only by adjustForDecimalPoint, to read text that Long.parseLong rejected.
     */
    private float getFloatFromString(final String value) {
        if (value.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("entry_required"));
        }

        float floatValue = 0;
        try {
            floatValue = Float.parseFloat(value);
        } catch (Exception ex) {
            throw new IllegalArgumentException(rbh.getMsg("entry_invalid", value));
        }
        return floatValue;
    }

    /**
     * Rejects fractions such as "1.5", which is why adjustForDecimalPoint truncates them when
     * bytes is selected.
     */
    private long getLongFromString(final String value) {
        if (value.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("entry_required"));
        }

        long longValue = 0;

        try {
            longValue = Long.parseLong(value);
        } catch (Exception ex) {
            throw new IllegalArgumentException(rbh.getMsg("entry_invalid", value));
        }

        return longValue;
    }

    /**
     * Empty text or zero keeps preferredUOM. Otherwise each unit from the preferred one downward
     * is accepted when the size in it is at least 0.01 on either side of zero. That makes the
     * minimum 10240000 bytes for GB, 10240 for MB and 11 for KB; 10 bytes is 0.0098 KB and stays
     * as bytes. A preferred unit of bytes skips every test.
     */
    private int getCurrentUOM(final String stringBytes) {
        if (stringBytes.length() == 0) {
            this.currentUOM = this.preferredUOM;
            return currentUOM;
        }

        // floatValue loses precision on large counts, but the value only feeds the threshold tests
        // below.
        Long bytesLong = Long.parseLong(stringBytes);
        float uomSize = bytesLong.floatValue();
        if (uomSize == 0) {
            this.currentUOM = preferredUOM;
            return currentUOM;
        }

        /*
         * Starting at the preferred unit, step down to smaller units until
         * the size is at least 0.01 in magnitude.
         */
        if (this.preferredUOM == UOM_GB) {
            float floatSizeInGB = uomSize / 1024000000F;
            if (floatSizeInGB <= -0.01F || floatSizeInGB >= 0.01F) {
                currentUOM = UOM_GB;
                return currentUOM;
            } else {
                // Lowering preferredUOM lets the next block run. setValue resets it on every call,
                // so the change does not carry over.
                this.preferredUOM = UOM_MB;
            }
        }

        if (this.preferredUOM == UOM_MB) {
            float sizeInMB = uomSize / 1024000F;
            if (sizeInMB <= -0.01F || sizeInMB >= 0.01F) {
                currentUOM = UOM_MB;
                return currentUOM;
            } else {
                this.preferredUOM = UOM_KB;
            }
        }

        if (this.preferredUOM == UOM_KB) {
            float sizeInKB = uomSize / 1024F;
            if (sizeInKB <= -0.01F || sizeInKB >= 0.01F) {
                currentUOM = UOM_KB;
                return currentUOM;
            }
        }

        currentUOM = UOM_BYTES;
        return currentUOM;
    }

    /**
     * Converts a byte count to the current unit of measure, formatted with at
     * most two decimals.
     *
     * @param stringBytes
     * @return the converted size
     */
    private String getConvertedSize(final String stringBytes) {
        // The text is parsed as a double even for bytes. For KB, 1536 bytes / 1024 = 1.5, which is
        // formatted as "1.5".
        double bytesDouble = Double.parseDouble(stringBytes);

        switch (currentUOM) {
            case UOM_BYTES:
                return stringBytes;
            case UOM_KB:
                double sizeInKB = (bytesDouble / DOUBLE_KB);
                return getStringFromDouble(sizeInKB);
            case UOM_MB:
                double sizeInMB = (bytesDouble / DOUBLE_MB);
                return getStringFromDouble(sizeInMB);
            case UOM_GB:
                double sizeInGB = (bytesDouble / DOUBLE_GB);
                return getStringFromDouble(sizeInGB);
            default:
                return stringBytes;
        }

    }

    /**
     * This method initializes jComboBox
     *
     * @return HSJComboBox
     */
    private HSJComboBox getJComboBox() {
        if (jComboBox == null) {
            jComboBox = new HSJComboBox(ITEMS);

            // Inside this listener the selected index is already the new unit, while currentUOM
            // holds the old one until the last line. The number is not rescaled: "1.5" entered in
            // MB and switched to KB now means 1.5 KB to getValue.
            jComboBox.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // When switching to bytes, strips any fraction first so that getValue's
                    // Long.parseLong accepts the text.
                    adjustForDecimalPoint();
                    setValidNumbers();
                    currentUOM = jComboBox.getSelectedIndex();
                }
            });

        }
        return jComboBox;
    }

    private void setValidNumbers() {
        if (validNumbers == null) {
            validNumbers = rbh.getText("valid_numbers");
        }

        if (jComboBox.getSelectedIndex() == UOM_BYTES) {
            diskSizeField.setValidCharacters(validNumbers);
        } else {
            if (validDecimal == null) {
                validDecimal = rbh.getText("valid_decimal_point");
            }

            diskSizeField.setValidCharacters(validNumbers + validDecimal);
        }

    }

    /**
     * Acts only when bytes is selected and the field is not empty, and leaves text that is already
     * a whole number untouched. Other text is read as a float and truncated, so "12.7" becomes
     * "12". Float rounding shows on large values: "123456789.5" becomes "123456792". Text that
     * fails the float parse too raises IllegalArgumentException out of the listener.
     */
    private void adjustForDecimalPoint() {
        if (jComboBox.getSelectedIndex() == UOM_BYTES && diskSizeField.getText().length() > 0) {
            long longAmount = 0;
            try {
                longAmount = Long.parseLong(diskSizeField.getText());
            } catch (Exception ex) {
                // Bytes are whole numbers, so drop any fraction
                longAmount = (long) getFloatFromString(diskSizeField.getText());
                diskSizeField.setText(Long.toString(longAmount));
            }
        }
    }

    /**
     * Reads the combo directly, which is not always the currentUOM that getValue uses. Inside the
     * combo listener the two differ until its last line.
     */
    public int getSelectedUOM() {
        return jComboBox.getSelectedIndex();
    }

}
