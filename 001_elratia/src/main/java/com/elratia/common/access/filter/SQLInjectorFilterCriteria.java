package com.elratia.common.access.filter;

import com.elratia.common.core.filter.FilterCriteria;

/**
 * A filter criteria whose right-hand side is a piece of SQL (for example a sub-select) that
 * SQLWhereClause writes after the operator instead of a bound value.
 */
public class SQLInjectorFilterCriteria extends FilterCriteria {

	private static final long serialVersionUID = 1L;

	private String sqlExpression;

	/**
	 * The no-argument form leaves the expression null.
	 */
	public SQLInjectorFilterCriteria() {
	}

	public SQLInjectorFilterCriteria(String fieldName, int operator, String sqlExpression) {
		// No bound value is given, because the right-hand side comes from sqlExpression, which is
		// written as it stands after the operator.
		super(fieldName, null, operator);
		this.sqlExpression = sqlExpression;
	}

	/**
	 * The SQL written after the operator, including any leading blank it needs.
	 */
	public String getSQLExpression() {
		return sqlExpression;
	}
}
