/*
 * Pairs a number with an optional NumberFormat, so toString shows the formatted text while
 * getNumberValue still returns the raw value. Equality uses the value and the format together.
 */
package com.elratia.common.core.busobj;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * This exists to provide a means of displaying numbers
 * locally (formatted) while still preserving their values in non-localized form.
 */
public class FormattedNumber {
    private Number value;
    private NumberFormat nf;

    public FormattedNumber(Number val, NumberFormat nf) {
        this.value = val;
        this.nf = nf;
    }

    public Number getNumberValue() {
        return this.value;
    }

    public NumberFormat getNumberFormat() {
        return this.nf;
    }

    @Override
    public String toString() {
        // Without a format or a value this falls back to String.valueOf, which gives the text null
        // for a null value.
        if ( nf == null || value == null )
            return String.valueOf(value);
        return nf.format(value);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that toString returns; equal objects share both value and format,
        // so their hashes match.
        if ( nf == null || value == null )
            return String.valueOf(value).hashCode();
        return nf.format(value).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if ( o instanceof FormattedNumber ) {
            FormattedNumber c = (FormattedNumber)o;
            if ( Objects.equals(c.value, this.value) )
                if ( Objects.equals(c.nf, this.nf) )
                    return true;
        }
        return false;
    }
}
