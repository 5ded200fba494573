package com.elratia.common.as400.prompter.busobj;

/**
 * One rule of a command dependency: a parameter compared with a value or with another parameter.
 */
public class DependencyControl {

	private final String keyword;
	private final int operator;
	private final String compareValue;
	private final String compareKeyword;

	/**
	 * Immutable once built; compareValue and compareKeyword are stored exactly as given, nulls
	 * included.
	 */
	public DependencyControl(String keyword, int operator, String compareValue, String compareKeyword) {
		this.keyword = keyword;
		this.operator = operator;
		this.compareValue = compareValue;
		this.compareKeyword = compareKeyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getOperator() {
		return operator;
	}

	public String getCompareValue() {
		return compareValue;
	}

	public String getCompareKeyword() {
		return compareKeyword;
	}
}
