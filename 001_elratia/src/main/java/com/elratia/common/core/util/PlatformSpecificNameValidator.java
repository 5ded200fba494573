package com.elratia.common.core.util;

/**
 * Checks a name against the naming rules of a platform.
 */
public interface PlatformSpecificNameValidator {

	/**
	 * Throws an IllegalArgumentException, naming the description, when the name breaks the rules.
	 */
	public void validateName(String description, String name) throws IllegalArgumentException;
}
