package com.elratia.common.as400.busobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user part of a job's library list, in order, with the ASP group the job runs under.
 */
public class OS400LibraryList implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The most libraries the user part of a library list holds. */
	private static final int MAX_LIBRARIES = 250;

	/**
	 * Holds upper-case, trimmed names with no blanks or duplicates; every path in goes through
	 * addLibrary to keep that.
	 */
	private ArrayList<String> libraries = new ArrayList<String>();
	private String aspGroup;

	public static int getMaxLibraries() {
		return MAX_LIBRARIES;
	}

	/**
	 * Adds a library at the end; a blank name or a library already in the list is not added again.
	 */
	public void addLibrary(String library) {
		if (library == null || library.trim().length() == 0) {
			return;
		}
		// Upper-cased before the duplicate check, so "mylib" and "MYLIB" count as one library and
		// the first position is kept.
		String name = library.trim().toUpperCase();
		if (!libraries.contains(name)) {
			libraries.add(name);
		}
	}

	/**
	 * Adds the libraries of the other list at the end, in its order.
	 */
	public void appendLibraryList(OS400LibraryList other) {
		if (other == null) {
			return;
		}
		// Libraries already in this list keep their place; only the new ones are added at the end.
		for (String library : other.libraries) {
			addLibrary(library);
		}
	}

	public String[] getLibraries() {
		// The array is a new copy, so changing it does not change the list.
		return libraries.toArray(new String[libraries.size()]);
	}

	public void setLibraries(List<String> libraries) {
		// Replaces the list rather than merging; blanks and duplicates in the input are dropped.
		this.libraries = new ArrayList<String>();
		if (libraries != null) {
			for (String library : libraries) {
				addLibrary(library);
			}
		}
	}

	/**
	 * The libraries as the LIBL parameter of CHGLIBL: names separated by blanks, or *NONE for an
	 * empty list.
	 */
	public String getLibrariesAsParameter() {
		if (libraries.isEmpty()) {
			return "*NONE";
		}
		StringBuilder sb = new StringBuilder();
		for (String library : libraries) {
			// Blanks go only between names, e.g. QGPL and QTEMP give "QGPL QTEMP" with no leading
			// or trailing blank.
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(library);
		}
		return sb.toString();
	}

	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}

	public String toString() {
		return getLibrariesAsParameter();
	}
}
