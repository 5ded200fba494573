package com.elratia.common.core.filter;

/**
 * A set of constants to be used with implementations of the FilterField object.  These are the most
 * commonly used UI-related attribute values, the operators, and all of the UI types implemented.
 */
public interface FilterFieldConstants {

	/**
	 * Text case codes, separate from the operator and UI codes below; these numbers overlap
	 * theirs, so a value only has meaning beside the constant family it was taken from.
	 */
	public static final int CASE_MIXED = 0;
	public static final int CASE_UPPER = 1;
	public static final int CASE_LOWER = 2;
	
	
	/**
	 * Compare values to see whether they are equal
	 */
	public static final int OPERATOR_EQUALS = 0;
	/**
	 * Compare values to see whether they are equal
	 */
	public static final String EQUALS_STRING = "0";

	/**
	 * Compare values to see whether they are not equal
	 */
	public static final int OPERATOR_NOT_EQUAL = 1;
	/**
	 * Compare values to see whether they are not equal
	 */
	public static final String NOT_EQUAL = "1";

	/**
	 * Compare values to see whether one is equal or greater in value
	 */
	public static final int OPERATOR_EQUAL_GREATERTHAN = 2;
	/**
	 * Compare values to see whether one is equal or greater in value
	 */
	public static final String EQUAL_GREATERTHAN = "2";

	/**
	 * Compare values to see whether one is equal or less in value
	 */
	public static final int OPERATOR_EQUAL_LESSTHAN = 3;
	/**
	 * Compare values to see whether one is equal or less in value
	 */
	public static final String EQUAL_LESSTHAN = "3";
	
	/**
	 * Compare values to see whether one is greater in value.
	 */
	public static final int OPERATOR_GREATER_THAN = 4;
	/**
	 * Compare values to see whether one is greater in value.
	 */
	public static final String GREATER_THAN = "4";

	/**
	 * Compare values to see whether one is less in value
	 */
	public static final int OPERATOR_LESS_THAN = 5;
	/**
	 * Compare values to see whether one is less in value
	 */
	public static final String LESS_THAN = "5";

	/**
	 * Compare values to see whether one is contained within another from
	 * left to right [like 'sub%']
	 */
	public static final int OPERATOR_STARTS_WITH = 6;
	/**
	 * Compare values to see whether one is contained within another from
	 * left to right [like 'sub%']
	 */
	public static final String STARTS_WITH = "6";

	/**
	 * Compare values to see whether one exists within another
	 */
	public static final int OPERATOR_IN = 7;

	/**
	 * Compare values to see whether one doesn't exist within another
	 */
	public static final int OPERATOR_NOT_IN = 8;

	/**
	 * Compare values to see whether one is contained within another from
	 * '%sub%'
	 */
	public static final int OPERATOR_CONTAINS_TEXT = 9;
	/**
	 * Compare values to see whether one is contained within another from
	 * '%sub%'
	 */
	public static final String CONTAINS_TEXT = "9";

	/**
	 * Compare values to see whether one is not contained within another
	 * from left to right [like 'sub%']
	 */
	public static final int OPERATOR_DOES_NOT_START_WITH = 10;
	/**
	 * Compare values to see whether one is not contained within another
	 * from left to right [like 'sub%']
	 */
	public static final String DOES_NOT_START_WITH = "10";

	/**
	 * Compare values to see whether one is not contained within another
	 * [like '%sub%']
	 */
	public static final int OPERATOR_DOES_NOT_CONTAIN_TEXT = 11;
	/**
	 * Compare values to see whether one is not contained within another
	 * [like '%sub%']
	 */
	public static final String DOES_NOT_CONTAIN_TEXT = "11";

	/**
	 * Compare values to see whether the value is null
	 */
	public static final int OPERATOR_IS_NULL = 12;
	/**
	 * Compare values to see whether one is null
	 */
	public static final String IS_NULL = "12";
	
	/**
	 * Compare values to see whether they are in a LIKE operator
	 */
	public static final int OPERATOR_LIKE = 13;
	/**
	 * Compare values to see whether they are in a LIKE operator
	 */
	public static final String LIKE = "13";

	/**
	 * The data field contains a String type.
	 */
	public static final int UI_TEXT = 0;

	/**
	 * The data field contains a whole number.
	 */
	public static final int UI_NUMBER = 1;

	/**
	 * The data field contains a Date type.
	 */
	public static final int UI_DATE = 2;

	/**
	 * The data field contains a Time type.
	 */
	public static final int UI_TIME = 3;

	/**
	 * The data field contains a Timestamp type.
	 */
	public static final int UI_TIMESTAMP = 4;

	/**
	 * The data field contains a list of values.
	 */
	public static final int UI_LIST = 5;
	
	/**
	 * The data field contains a number type and will be converted from bytes to a different
	 * unit of measure (megabytes, gigabytes, etc.).
	 */
	public static final int UI_BYTE_CONVERTER = 6;
}
