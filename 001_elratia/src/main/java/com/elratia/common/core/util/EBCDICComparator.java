package com.elratia.common.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

/**
 * This class compares a pair of strings using the IBM1047 character set.
 */
public class EBCDICComparator implements Comparator<String> {

    /**
     * @param s1 the first string to be compared
     * @param s2 the second string to be compared
     * @return a negative integer, zero, or a positive integer as the first argument is less than,
     *         equal to, or greater than the second.
     */
    public int compare(String s1, String s2) {
        // Bytes are compared unsigned in the IBM1047 encoding, so order follows EBCDIC code points
        // rather than Unicode. For example, lowercase letters sort before uppercase, and letters
        // sort before digits.
        int len1, len2;

        try {
            byte[] b1 = s1.getBytes("IBM1047");
            byte[] b2 = s2.getBytes("IBM1047");
            len1 = b1.length;
            len2 = b2.length;
            int complen = (len1 < len2 ? len1 : len2);

            for (int j = 0; j < complen; j++) {
                // Masking with 0xFF maps bytes to 0..255; without it, bytes at 0x80 and above
                // would compare as negative.
                int diff = (b1[j] & 0xFF) - (b2[j] & 0xFF);
                if (diff != 0) {
                    return diff;
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // This really should never happen.
            return 0;
        }

        // When one string's bytes are a prefix of the other's, the shorter string sorts first.
        return (len1 - len2);
    }

}
