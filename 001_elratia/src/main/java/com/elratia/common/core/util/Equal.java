package com.elratia.common.core.util;

import java.util.Arrays;

/**
 * Null-safe comparison for equals methods.
 */
public final class Equal {

	private Equal() {
	}

	/**
	 * True when both are null, or both are equal; arrays are compared by their contents.
	 */
	public static boolean isEqual(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		if (o1.getClass().isArray() && o2.getClass().isArray()) {
			return Arrays.deepEquals(new Object[] { o1 }, new Object[] { o2 });
		}
		return o1.equals(o2);
	}
}
