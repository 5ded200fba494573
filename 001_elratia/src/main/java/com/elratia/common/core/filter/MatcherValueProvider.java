package com.elratia.common.core.filter;

import com.elratia.common.core.access.ActionFailedException;

/**
 * Gives DataFilterMatcher the value of the criteria's field in an object.
 */
public interface MatcherValueProvider {

	/**
	 * Returns the criteria field's value in o; failures come as ActionFailedException.
	 */
	public Object retrieveValue(FilterCriteria criteria, Object o) throws ActionFailedException;
}
