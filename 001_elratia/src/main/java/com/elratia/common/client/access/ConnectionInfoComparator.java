/*
 * Orders ConnectionInfo entries by one column, chosen through a SortField, by comparing that
 * column as upper-cased text. Boolean columns are first turned into yes/no strings, and null
 * values count as empty strings, so in ascending order they come before any non-empty value.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Convert;

import java.util.Comparator;

public class ConnectionInfoComparator implements Comparator<ConnectionInfo> {
	/**
	 * These keys are the only ones the switch in compare recognises; a SortField with any other
	 * key leaves both strings null, so every pair compares equal.
	 */
	public static final int SORT_ALIAS = 11111;
	public static final int SORT_ADDRESS = 22222;
	public static final int SORT_USERNAME = 33333;
	public static final int SORT_MODE = 44444;
	public static final int SORT_AUTO_CONNECT = 55555;
	public static final int SORT_SECURE = 66666;
	public static final int SORT_CERT_EXPIRATION = 77777;

	private SortField sort;

	/**
	 * A null sort falls back to ascending order by alias.
	 */
	public ConnectionInfoComparator(SortField sort) {
		if (sort == null) {
			this.sort = new GenericSortField(SORT_ALIAS, SortField.SORT_ASCENDING);
		} else {
			this.sort = sort;
		}
	}

	public int compare(ConnectionInfo ci1, ConnectionInfo ci2) {
		String s1 = null;
		String s2 = null;

		switch (sort.getField()) {
		case SORT_ALIAS:
			s1 = ci1.getSystemAlias();
			s2 = ci2.getSystemAlias();
			break;
		case SORT_ADDRESS:
			s1 = ci1.getSystemName();
			s2 = ci2.getSystemName();
			break;
		case SORT_USERNAME:
			s1 = ci1.getUserName();
			s2 = ci2.getUserName();
			break;
		case SORT_MODE:
			s1 = ci1.getConnectOptionAsString();
			s2 = ci2.getConnectOptionAsString();
			break;
		case SORT_AUTO_CONNECT:
			s1 = Convert.booleanToYesNo(ci1.isAutoReconnect());
			s2 = Convert.booleanToYesNo(ci2.isAutoReconnect());
			break;
		case SORT_SECURE:
			s1 = Convert.booleanToYesNo(ci1.getUseSecure());
			s2 = Convert.booleanToYesNo(ci2.getUseSecure());
			break;
		case SORT_CERT_EXPIRATION:
			s1 = ci1.getCertExpirationString();
			s2 = ci2.getCertExpirationString();
			break;
		default:
			break;
		}

		// Treat missing values as empty strings.

		s1 = (s1 == null) ? "" : s1;
		s2 = (s2 == null) ? "" : s2;

		// Upper-casing makes the order ignore case, so "abc" and "ABC" compare as equal.
		s1 = s1.toUpperCase();
		s2 = s2.toUpperCase();

		int returnVal;
		if (sort.isAscending()) {
			returnVal = s1.compareTo(s2);
		} else {
			// Descending order swaps the operands instead of negating the result.
			returnVal = s2.compareTo(s1);
		}

		return returnVal;
	}
}
