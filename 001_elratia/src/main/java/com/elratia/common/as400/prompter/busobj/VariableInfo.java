package com.elratia.common.as400.prompter.busobj;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The rules for CL variable names of the server: an ampersand followed by a letter or one of the
 * server's special name characters, then up to maxLength - 1 letters, digits or those characters.
 */
public class VariableInfo {

	private final int maxLength;
	private final Set<Character> specialCharacters = new LinkedHashSet<Character>();

	/**
	 * @param maxLength the longest variable name, including the ampersand
	 * @param specialCharacters characters besides letters and digits allowed in a name (e.g. $@#_)
	 */
	public VariableInfo(int maxLength, String specialCharacters) {
		this.maxLength = maxLength;
		if (specialCharacters != null) {
			for (int i = 0; i < specialCharacters.length(); i++) {
				this.specialCharacters.add(Character.valueOf(specialCharacters.charAt(i)));
			}
		}
	}

	public boolean isValid(String value) {
		// With maxLength 11, &A passes, while & alone and any name of 12 characters fail.
		if (value == null || value.length() < 2 || value.length() > maxLength || value.charAt(0) != '&') {
			return false;
		}
		char first = value.charAt(1);
		// The first character after the ampersand may not be a digit, so &1X fails and &X1 passes.
		if (!Character.isLetter(first) && !specialCharacters.contains(Character.valueOf(first))) {
			return false;
		}
		for (int i = 2; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && !specialCharacters.contains(Character.valueOf(c))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Characters that may appear in a variable name besides letters and digits, the ampersand
	 * included.
	 */
	public Collection<Character> getValidCharacters() {
		// Builds a fresh set on each call, so callers may change it without affecting this object.
		Set<Character> set = new LinkedHashSet<Character>(specialCharacters);
		set.add(Character.valueOf('&'));
		return set;
	}
}
