package com.elratia.common.core.util;

import java.io.Serializable;

/**
 * A release and modification level, written as "R13M01".  Longer forms such as "R09M62000000"
 * parse to their release and modification.
 */
public class RelMod implements Serializable, Comparable<RelMod> {

	private static final long serialVersionUID = 1L;

	public static final RelMod UNKNOWN = new RelMod(0, 0);

	private final int release;

	private final int modification;

	public RelMod(int release, int modification) {
		this.release = release;
		this.modification = modification;
	}

	public int getRelease() {
		return release;
	}

	public int getModification() {
		return modification;
	}

	/**
	 * Parses "RnnMnn..." (any tail after the modification is ignored); null gives null.
	 * 
	 * @throws IllegalArgumentException when the text has another form
	 */
	public static RelMod parse(String relmod) {
		if (relmod == null) {
			return null;
		}
		String s = relmod.trim().toUpperCase();
		int m = s.indexOf('M');
		if (!s.startsWith("R") || m < 2 || s.length() < m + 3) {
			throw new IllegalArgumentException("The release level " + relmod + " is not valid.");
		}
		try {
			return new RelMod(Integer.parseInt(s.substring(1, m)), Integer.parseInt(s.substring(m + 1, m + 3)));
		}
		catch (NumberFormatException ex) {
			throw new IllegalArgumentException("The release level " + relmod + " is not valid.", ex);
		}
	}

	/**
	 * Parses a number such as 1301 into release 13, modification 1.
	 */
	public static RelMod parse(int relmod) {
		return new RelMod(relmod / 100, relmod % 100);
	}

	/**
	 * Positive when the other release is newer than this one, as the update checks read it.
	 */
	@Override
	public int compareTo(RelMod other) {
		if (release != other.release) {
			return release < other.release ? 1 : -1;
		}
		return modification < other.modification ? 1 : (modification == other.modification ? 0 : -1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RelMod)) {
			return false;
		}
		RelMod other = (RelMod) o;
		return release == other.release && modification == other.modification;
	}

	@Override
	public int hashCode() {
		return release * 100 + modification;
	}

	@Override
	public String toString() {
		return "R" + (release < 10 ? "0" : "") + release + "M" + (modification < 10 ? "0" : "") + modification;
	}
}
