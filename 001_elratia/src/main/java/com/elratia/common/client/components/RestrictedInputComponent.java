package com.elratia.common.client.components;

import java.util.Set;

/**
 * A text input whose document is a {@link RestrictedInputDocument}: it limits what may be typed by
 * character set, length and case.
 */
public interface RestrictedInputComponent
{
	public void setValidCharacters(Set<Character> validCharacters);

	public void setValidCharacters(String validCharacters);

	/**
	 * Takes a RestrictedInputDocument case constant, such as FORCE_NEITHER.
	 */
	public void setForcedCase(int forcedCase);

	/**
	 * When alsoSetColumns is true, the field is also made that many columns wide.
	 */
	public void setMaxTextLength(int maxTextLength, boolean alsoSetColumns);

	/**
	 * Characters that may be typed without being checked against the character set.
	 */
	public void setFormattingCharacters(Set<Character> characters);
}
