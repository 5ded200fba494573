/*
 * Supplies a list-based resource bundle of validation message templates, each keyed by a
 * field-message name and using numbered placeholders that callers fill in.
 */
package com.elratia.network.gui.performancecenter.spinner;

import java.util.ListResourceBundle;

public class SpinnerResources extends ListResourceBundle { 
    /**
     * Doubled single quotes are MessageFormat escapes and come out as one apostrophe once
     * formatted; for example, the no-value message for a field named Speed becomes Speed doesn't
     * have a value.
     */
    private static final Object contents[][] = new String[][] { 
        {"DecimalTextField_msg_non_numeric_value", "{0} contains a non-numeric value ({1})."},
        {"DecimalTextField_msg_smaller_than_min", "{0}''s value ({1}) is less than its minimum value of {2}."},
        {"DecimalTextField_msg_larger_than_max", "{0}''s value ({1}) is greater than its maximum value of {2}."},
        {"DecimalTextField_msg_no_value", "{0} doesn''t have a value."},
        {"DecimalTextField_msg_min_greater_than_max", "Min value ({0}) cannot be greater than Max Value ({1})."},
        {"DecimalTextField_msg_exceed_precision", "{0}''s value ({1}) exceeds the allowed decimal precision of {2}."}
    };
    
    /**
     * ListResourceBundle reads this array to build its key lookup.
     */
    protected Object[][] getContents() { 
        return contents; 
    } 
}
