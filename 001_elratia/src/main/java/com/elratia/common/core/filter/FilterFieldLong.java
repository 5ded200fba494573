/*
 * Checks whole-number filter text typed by the user and turns it into filter criteria that hold a
 * Long. getFilterCriteria calls valid, which parses the text through convertValue and checks the
 * upper limit before the base check. It then parses the text again to build the criteria.
 * getValueFromCriteria turns the stored Long back into text.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.Serializable;

public class FilterFieldLong extends AbstractFilterField {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FilterFieldLong.class.getName());

	private static final long serialVersionUID = -109609222107060787L;
	
	public static final String ZERO = "0";

	private String[] intOperators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};
	private long maxValue;
	private boolean requiredValue;
	
	public FilterFieldLong() {
	}

	public FilterFieldLong(String displayName, String fieldName, long maxValue, boolean requiredValue) {
		super(displayName, fieldName, UI_NUMBER);
		setOperatorArray(intOperators);
		this.maxValue = maxValue;
		this.requiredValue = requiredValue;
	}

	public boolean valid(int operator, Object value) {
		Long longValue = convertValue(value);
		// Only the upper limit is checked here: with maxValue 100, "150" throws, while "-5" goes
		// on to the base check.
		if (longValue > this.maxValue) {
			throw new IllegalArgumentException(rbh.getMsg("exceed_max",displayName,String.valueOf(maxValue)));
		}
		return super.valid(operator, value);
	}
	
	/**
	 * Accepts only Strings, so null or a Number throws. An empty string throws when a value is
	 * required and otherwise parses as ZERO, so it later reads back as "0".
	 */
	private Long convertValue(Object value) {
		Long longValue = null;
		if (value instanceof String) {
			String strValue = (String)value;		
			if(strValue.length() == 0) {
				if(requiredValue) {
					throw new IllegalArgumentException(rbh.getMsg("require_value",displayName));
				}
				else {
					strValue = ZERO;
				}
			}
			try { 
				longValue = Long.valueOf(strValue); 
				return longValue;
			} catch(Exception ex) { 
				String errorText = rbh.getMsg("must_be_whole", displayName, String.valueOf(maxValue));
				throw new IllegalArgumentException(errorText);
			}
		}
		else {
			throw new IllegalArgumentException(value + " was not passed as a String data type");
		}
	}
	
	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		return new FilterCriteria(fieldName, convertValue(value), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		return criteria.getValue().toString();

	}
}
