package com.elratia.common.access;

import com.elratia.common.core.filter.AbsoluteSortField;
import com.elratia.common.core.filter.SortField;

/**
 * Writes the ORDER BY clause of an AbsoluteSortField and its chain of secondary sorts, whose
 * field names are column names.
 */
public class SQLOrderByClause {

	private final boolean includeKeyword;

	/**
	 * @param includeKeyword whether the clause starts with " order by "
	 */
	public SQLOrderByClause(boolean includeKeyword) {
		this.includeKeyword = includeKeyword;
	}

	/**
	 * Returns the clause, or an empty string when the sort is null or names no column.
	 */
	public String generateClause(SortField sort) {
		StringBuilder sb = new StringBuilder();
		SortField current = sort;
		while (current != null) {
			if (!(current instanceof AbsoluteSortField)) {
				// This is thrown even after earlier fields were appended, so no partial clause is
				// returned.
				throw new IllegalArgumentException("Only an AbsoluteSortField names its column: " + current);
			}
			String column = ((AbsoluteSortField) current).getFieldName();
			// A blank field name is skipped, but its secondary sorts are still written.
			if (column != null && column.trim().length() > 0) {
				// For example, name descending with id as secondary sort gives " order by name
				// desc, id asc", or "name desc, id asc" without the keyword.
				sb.append(sb.length() == 0 ? (includeKeyword ? " order by " : "") : ", ");
				sb.append(column.trim());
				sb.append(current.isDescending() ? " desc" : " asc");
			}
			current = current.getSecondarySort();
		}
		return sb.toString();
	}
}
