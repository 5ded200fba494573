package com.elratia.common.core.filter;

import com.elratia.common.core.access.ActionFailedException;

import java.lang.reflect.Method;

/**
 * A value provider implementation that retrieves a value from the instance by using reflection.
 * If the instance has a method with a name that is the same as the field name (in the data filter),
 * it will be retrieved. If not, then this provider will append "get" in front of the field name and
 * call the method resulting from that.
 * 
 *
 */
public class ReflectionValueProvider implements MatcherValueProvider {

	/**
	 * {@inheritDoc}
	 */
	public Object retrieveValue(FilterCriteria criteria, Object o) throws ActionFailedException {
		String name = criteria.getFieldName();

		Method method = null;
		try {
			// If you can find a method named who's name matches the fieldName then just use that.
			method = o.getClass().getMethod(name);
		} catch (NoSuchMethodException e) {
			// this will occur if there's no method that matches the field name.
		}
		
		if (method == null) {
			// No method matches the fieldName, so prepend get to the fieldName,
			// capitalize its first letter and use that as the method name.
			
			if (name.length() == 1) {
				// special case if the field is one character wide.
				name = "get" + name.toUpperCase();				
			} else {
				name = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			}
			
			try {
				method = o.getClass().getMethod(name);
			} catch (NoSuchMethodException ex) {
				// The exception names only the getter form, though both names were tried.
				throw new ActionFailedException("Unable to invoke " + name + " on object " + o.getClass().getName(), ex);
			} 
		}
		
		try {
			// A primitive return value comes back boxed. Exceptions from the method itself are
			// wrapped in ActionFailedException.
			return method.invoke(o);
		} catch (Exception ex) {
			throw new ActionFailedException("An error occurred while obtaining the value " + name + " from " + o.getClass().getName(), ex);	
		} 		
	}
}
