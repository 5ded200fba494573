/*
 * Orders strings by their IBM037 EBCDIC bytes, read as unsigned 0–255 values, and falls back to
 * length when one string is a prefix of the other. Either argument being null makes them compare
 * as equal.
 */
package com.elratia.common.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

public class EBCDICComparator037 implements Comparator<String> {

	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return 0;
		}

		try {
			byte[] b1 = s1.getBytes("IBM037");
			byte[] b2 = s2.getBytes("IBM037");
			int len1 = b1.length;
			int len2 = b2.length;
			int complen = (len1 < len2 ? len1 : len2);
			for (int j = 0; j < complen; j++) {
				int diff = (b1[j] & 0xFF) - (b2[j] & 0xFF);
				if (diff != 0)
					return diff;
			}

			return (len1 - len2);
		} catch (UnsupportedEncodingException ex) {
			// This really should never happen.
			return s1.compareToIgnoreCase(s2);
		} catch (Exception ex) {
			// Something should never happen.
			return 0;
		}
	}

}
