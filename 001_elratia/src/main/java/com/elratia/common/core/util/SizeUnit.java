/*
 * Converts sizes between byte-based units that step by powers of 1024 and formats them with a
 * short unit label. Each constant carries its power of 1024 as multiplier; convert divides or
 * multiplies by 1024 once per step between two units, and toString(double) rounds to at most two
 * decimals before appending getAbbreviation.
 */
package com.elratia.common.core.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public enum SizeUnit implements Serializable {
    BYTES(0),
    KILOBYTES(1),
    MEGABYTES(2),
    GIGABYTES(3),
    TERABYTES(4),
    PETABYTES(5),
    EXABYTES(6),
    ZETABYTES(7),
    YOTTABYTES(8);

    /**
     * Power of 1024 this unit stands for: BYTES is 0 and YOTTABYTES is 8.
     */
    private int multiplier;

    SizeUnit(int multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * The result is floored, because BYTES.convert rounds down to whole bytes.
     */
    public double getSizeInBytes(double size) {
        return SizeUnit.BYTES.convert(size, this);
    }

    public String getAbbreviation() {
        switch (multiplier) {
            case 0:
                return "bytes";
            case 1:
                return "KB";
            case 2:
                return "MB";
            case 3:
                return "GB";
            case 4:
                return "TB";
            case 5:
                return "PB";
            case 6:
                return "EB";
            case 7:
                return "ZB";
            case 8:
                return "YB";
            default:
                throw new IllegalArgumentException("Unknown multiplier: " + multiplier);
        }
    }

    @Override
    public String toString() {
        return getAbbreviation();
    }

    /**
     * Example: 117.7375 formats as "117.74 MB"; grouping is off, so large values print without
     * separators.
     */
    public String toString(double size) {
        NumberFormat nf = new DecimalFormat("#.##");
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);

        return nf.format(size) + " " + getAbbreviation();
    }

    /**
     * Converts a size given in fromunit into this unit; delta counts the 1024 steps, and a
     * positive delta means a larger target unit. Example: MEGABYTES.convert(123456789, BYTES) has
     * delta 2 and divides twice, giving about 117.74.
     */
    public double convert(double startingSize, SizeUnit fromunit) {
        double size = startingSize;
        int delta = multiplier - fromunit.multiplier;

        while (delta != 0) {
            if (delta > 0) {
                size /= 1024;
                delta--;
            } else {
                size *= 1024;
                delta++;
            }
        }

        // Bytes are reported as whole numbers.
        if (multiplier == 0) {
            size = Math.floor(size);
        }

        return size;
    }

    // main() for testing
    public static void main(String[] args) {
        double meg = SizeUnit.MEGABYTES.convert(123456789, SizeUnit.BYTES);

        System.out.println("meg = " + meg);
        System.out.println(SizeUnit.MEGABYTES.toString(meg));

        meg = SizeUnit.BYTES.convert(meg, SizeUnit.MEGABYTES);

        System.out.println("bytes = " + meg);
        System.out.println(SizeUnit.BYTES.toString(meg));
    }
}
