package com.elratia.common.core.filter;

import java.io.Serializable;

/**
 * A field that a user can filter on: its name, the operators and the kind of editor it offers,
 * and how it turns an operator and a value into a FilterCriteria.
 */
public interface FilterField extends FilterFieldConstants, Serializable {

	public String getDisplayName();

	public boolean doesFieldNameMatch(String name);

	public String[] getOperatorArray();

	/**
	 * One of the UI_ constants.
	 */
	public int getUIType();

	/**
	 * One of the CASE_ constants.
	 */
	public int getStringCase();

	/**
	 * getValueFromCriteria must read back the value this puts in the criteria; keep the two in
	 * step.
	 */
	public FilterCriteria getFilterCriteria(int operator, Serializable value);

	public Serializable getValueFromCriteria(FilterCriteria criteria);

	public boolean valid(int operator, Object value);

	public Object getMassagedValue(Object value);
}
