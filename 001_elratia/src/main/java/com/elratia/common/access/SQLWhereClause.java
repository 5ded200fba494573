/*
 * Builds an SQL WHERE clause with ? placeholders from a nested DataFilter, then binds the filter's
 * values to a PreparedStatement. getSQL walks the subfilters first, then the criteria, then any
 * raw SQL string; prepareSQLWhereClause walks the subfilters and criteria in the same order and
 * skips the criteria that produced no placeholder. The two walks must stay in step so that each ?
 * gets its own value.
 */
package com.elratia.common.access;

import com.elratia.common.access.filter.SQLInjectorFilterCriteria;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This class will take a Filter and generate a WHERE clause. It will first generate an SQL where clause
 * using ? in place of the values. Then PrepareStatements should be prepared with the prepareSQLWhereClause
 * method.
 *  
 * <p>
 * The order of the added where clauses should be the order of creation in the filter.
 */
public class SQLWhereClause {
	private static final Logger logger = LogManager.getLogger(SQLWhereClause.class);
	
	private static final String SQL_AND = " and ";
	private static final String SQL_OR = " or ";
	private static final String SQL_NOT = " not ";

	/***********
	 * GETTERS *
	 ***********/
	public static String getSQL(DataFilter filter, boolean wrapInParenthesis) {
		StringBuffer sql = new StringBuffer();
		
		// An empty filter yields "1=1", so the clause stays valid SQL when it is wrapped in
		// parentheses or nested in a parent filter.
		if (filter.isEmpty()) {
			sql.append("1=1");
		} else {
			for (int i = 0; i < filter.filterSize(); i++) {
				DataFilter subfilter = filter.getFilter(i);
				
				// Only the first piece goes in without a leading conjunction, and every subfilter
				// is wrapped in parentheses by the recursive call.
				if (sql.length() == 0) {
					sql.append(getSQL(subfilter, true));
				} else {
					sql.append(getConjunctionString(filter));
					sql.append(getSQL(subfilter, true));
				}
			}
			
			for (int i = 0; i < filter.criteriaSize(); i++) {
				FilterCriteria criteria = filter.getCriteria(i);
				
				if (sql.length() == 0) {
					// A negating filter starts its clause with the "not" conjunction
					if (filter.getConjunction() == DataFilter.CONJUNCTION_NOT) {
						sql.append(getConjunctionString(filter));
					}
					sql.append(getSubClause(criteria));
				} else {
					// Under NOT, each later criterion is joined with " and  not ". For example,
					// criteria a and b give " not a = ? and  not b = ?".
					sql.append(filter.getConjunction() == DataFilter.CONJUNCTION_NOT ? SQL_AND + SQL_NOT : getConjunctionString(filter));
					sql.append(getSubClause(criteria));
				}
			}
			
			if (filter.hasSQLString()) {
				if (sql.length() == 0) {
					sql.append(filter.getSQLString());
				} else {
					sql.append(getConjunctionString(filter));
					sql.append(filter.getSQLString());
				}
			}
		}
		
		// Wrapping happens after the build, so the empty case becomes "(1=1)".
		if (wrapInParenthesis) {
			sql.insert(0, "(");
			sql.append(")");
		}
		
		return sql.toString();
	}
	
	
	private static String getConjunctionString(DataFilter filter) {
		
		switch(filter.getConjunction()) {
			case DataFilter.CONJUNCTION_AND:
				return SQL_AND;
				
			case DataFilter.CONJUNCTION_OR:
				return SQL_OR;
				
			case DataFilter.CONJUNCTION_NOT:
				return SQL_NOT;
				
		}
		
		// Any conjunction value outside the three cases falls back to OR.
		return SQL_OR;	// The default
	}

	
	public static String getFieldName(FilterCriteria criteria) {
		// The value side is made to match: getValue upper-cases String values of ignore-case
		// criteria.
		if (criteria.isIgnoreCase()) {
			StringBuffer sb = new StringBuffer(" UPPER(");
			sb.append(criteria.getFieldName());
			sb.append(")");
			return sb.toString();
		} else {
			return criteria.getFieldName();
		}
	}

	
	public static Serializable getValue(FilterCriteria criteria) {
		Serializable value = criteria.getValue();
		
		if (criteria.isIgnoreCase() && value instanceof String) {
			return ((String)value).toUpperCase();
		}
		
		return value;
	}
	
	
	private static String getSubClause(FilterCriteria criteria) {
		StringBuffer sb = new StringBuffer();
		String functionCall = null;
		
		// The pattern operators compare against an upper-case pattern built in
		// prepareSQLWhereClause, so the field is upper-cased here as well.
		if (criteria.getOperator() == FilterFieldConstants.OPERATOR_STARTS_WITH 
				|| criteria.getOperator() == FilterFieldConstants.OPERATOR_CONTAINS_TEXT 
				|| criteria.getOperator() == FilterFieldConstants.OPERATOR_DOES_NOT_START_WITH
				|| criteria.getOperator() == FilterFieldConstants.OPERATOR_DOES_NOT_CONTAIN_TEXT
				) {
			functionCall = "upper";
		}
		
		if (functionCall != null) {
			sb.append(functionCall);
			sb.append("(");
		}
		sb.append(getFieldName(criteria));
		if (functionCall != null) {
			sb.append(")");
		}
		
		sb.append(" ");
		sb.append(SQLWhereClause.getSqlOperator(criteria.getOperator()));
		// The criterion supplies its own SQL text after the operator, and prepareSQLWhereClause
		// binds nothing for it.
		if (criteria instanceof SQLInjectorFilterCriteria) {
			sb.append(((SQLInjectorFilterCriteria)criteria).getSQLExpression());
		} else if (criteria.getOperator() == FilterFieldConstants.OPERATOR_IS_NULL) {
			// getSqlOperator returns "" for IS_NULL, so this yields "field  is null" with no
			// placeholder.
			sb.append(" is null");
		} else {
			Object whereValue = getValue(criteria);
			
			if (criteria.getOperator() == FilterFieldConstants.OPERATOR_IN
					|| criteria.getOperator() == FilterFieldConstants.OPERATOR_NOT_IN) {

				// One placeholder per value of the "in" / "not in" list
				int placeholders = 1;
				// A non-array value counts as one placeholder. An array {1, 2, 3} under
				// OPERATOR_IN gives "field in(?, ?, ?)".
				if (whereValue instanceof Object[]) {
					Object[] array = (Object[])whereValue;
					placeholders = array.length;
				}
				
				sb.append("(");
				for (int i = 0; i < placeholders; i++) {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append("?");
				}
				sb.append(")");
											
			} else {
				
				if (criteria.isValueAField()) {
					// The value is written in as a column expression, so no placeholder is added
					// and no parameter index is used.
					sb.append(whereValue);
				} else {
					sb.append(" ?");
				}
			}
		}
		
		return sb.toString();
	}
	
	
	/***********
	 * STATICS *
	 ***********/
	static String getSqlOperator(int operator) {
		// Maps an operator code to its SQL keyword. Any code not listed throws
		// IllegalArgumentException, which also stops getSQL.
		switch(operator) {
        case FilterFieldConstants.OPERATOR_EQUALS:
            return "=";
            
        case FilterFieldConstants.OPERATOR_NOT_EQUAL:
            return "<>";
            
        case FilterFieldConstants.OPERATOR_EQUAL_GREATERTHAN:
            return ">=";
            
        case FilterFieldConstants.OPERATOR_EQUAL_LESSTHAN:
            return "<=";
            
        case FilterFieldConstants.OPERATOR_GREATER_THAN:
            return ">";
            
        case FilterFieldConstants.OPERATOR_LESS_THAN:
            return "<";
            
        case FilterFieldConstants.OPERATOR_STARTS_WITH:
        case FilterFieldConstants.OPERATOR_CONTAINS_TEXT:
            return "like";

        case FilterFieldConstants.OPERATOR_IN:
        	return "in";
        	
        case FilterFieldConstants.OPERATOR_NOT_IN:
        	return "not in";

        case FilterFieldConstants.OPERATOR_DOES_NOT_START_WITH:
        case FilterFieldConstants.OPERATOR_DOES_NOT_CONTAIN_TEXT:
        	return "not like";

        case FilterFieldConstants.OPERATOR_IS_NULL:
            return "";

        case FilterFieldConstants.OPERATOR_LIKE:
    		return "like";

            
        default:
            throw new IllegalArgumentException("Unknown operator value: " + operator);
		}
		
	}
	
	
	/**
	 * start_in is the JDBC index (one-based) of the first placeholder in this filter. The method
	 * returns the next unused index. For example, start 1 with "a = ?" and "b in(?, ?)" binds
	 * indexes 1, 2 and 3 and returns 4.
	 */
	public static int prepareSQLWhereClause(PreparedStatement ps, int start_in, DataFilter filter) throws SQLException {
		int start = start_in;
		
		// Subfilters are bound before criteria, the same order getSQL writes them in, so the
		// indexes line up with the placeholders.
		for (int i = 0; i < filter.filterSize(); i++) {
			DataFilter subfilter = filter.getFilter(i);
			start = prepareSQLWhereClause(ps, start, subfilter);
		}
		
		for (int i = 0; i < filter.criteriaSize(); i++) {
			FilterCriteria criteria = filter.getCriteria(i);
			
			if (criteria instanceof SQLInjectorFilterCriteria) {
				continue;
			}
			
			if (criteria.getOperator() == FilterFieldConstants.OPERATOR_IS_NULL) {
				// IS_NULL has no actual parameter value
				continue;
			}
			
			Object whereValue = getValue(criteria);
			
			if (criteria.getOperator() == FilterFieldConstants.OPERATOR_STARTS_WITH
					|| criteria.getOperator() == FilterFieldConstants.OPERATOR_DOES_NOT_START_WITH) {
				// Match values starting with the given text
				if (whereValue instanceof String) {
					// Adds the trailing wildcard and upper-cases the text to match upper(field).
					// For example, "ab" becomes "AB%".
					whereValue = (((String)whereValue) + "%").toUpperCase();
				}
			}
			
			if (criteria.getOperator() == FilterFieldConstants.OPERATOR_CONTAINS_TEXT
					|| criteria.getOperator() == FilterFieldConstants.OPERATOR_DOES_NOT_CONTAIN_TEXT) {
				// Match values containing the given text
				if (whereValue instanceof String) {
					// For example, "ab" becomes "%AB%", which matches the text anywhere in the
					// upper-cased field.
					whereValue = (("%" + ((String)whereValue) + "%")).toUpperCase();
				}
			}
			
			if (criteria.getOperator() == FilterFieldConstants.OPERATOR_IN
					|| criteria.getOperator() == FilterFieldConstants.OPERATOR_NOT_IN) {
				StringBuffer sb = new StringBuffer();
				
				sb.append("(");
				Object[] array = null;
				if (whereValue instanceof Object[]) {
					array = (Object[])whereValue;
				} else {
					// A single value is wrapped in an array, matching the one placeholder that
					// getSubClause writes for a non-array value.
					array = new Object[1];
					array[0] = whereValue;
				}
				
				for (int j = 0; j < array.length; j++) {
					
					checkUnicode(ps, start, criteria.getFieldName());
					if (logger.isTraceEnabled()) {
						logger.trace("Preparing parameter " + start + " with value: " + array[j]);
					}
					ps.setObject(start, array[j]);
					// Each element takes its own index, in array order, the same order as the "?,
					// ?" list in the clause.
					start++;
				}
				
			} else {
				checkUnicode(ps, start, criteria.getFieldName());
				
				if (criteria.isValueAField()) {
					// Don't do anything if the value is supposed to be a field
				} else {
					if (logger.isTraceEnabled()) {
						logger.trace("Preparing parameter " + start + " with value: " + whereValue);
					}
					ps.setObject(start, whereValue);
					start++;
				}
			}
		}
		
		return start;
	}
	
	/**
	 * Only acts when the statement is an AbstractDatabaseManager.WrappedPreparedStatement and the
	 * field is flagged as Unicode. It then registers the parameter index with the field name
	 * before the value is bound.
	 */
	private static void checkUnicode(PreparedStatement ps, int parmIdx, String fldName) {
		if (ps instanceof AbstractDatabaseManager.WrappedPreparedStatement) {
			AbstractDatabaseManager.WrappedPreparedStatement wps = (AbstractDatabaseManager.WrappedPreparedStatement) ps;
        	if (AbstractDatabaseManager.isUnicodeField(fldName)) {
        		wps.defineUnicodeParm(parmIdx, fldName);
        	}
		}

	}
	
}
