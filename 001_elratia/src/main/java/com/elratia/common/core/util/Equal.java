package com.elratia.common.core.util;

import java.util.Objects;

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
		return Objects.deepEquals(o1, o2);
	}
}
