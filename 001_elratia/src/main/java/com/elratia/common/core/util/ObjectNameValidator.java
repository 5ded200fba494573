/*
 * Checks short object names against a fixed character grammar: after trimming, a name must be 1 to
 * 10 characters long, start with an uppercase letter A to Z, and continue with uppercase letters,
 * digits or underscores. The static block builds three character sets once, each one extending the
 * previous one, and wraps each as unmodifiable. A wider set that also allows punctuation is handed
 * out to other code, while the name check itself uses only the first two sets.
 */
package com.elratia.common.core.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


public class ObjectNameValidator {

	/**
	 * Upper bound used by chkValidHSName; the error text there spells out 10, so changing this
	 * value also means changing that message.
	 */
	public static final int MAX_LENGTH_OBJECT_NAME = 10;

	public static final int MAX_LENGTH_LIBRARY_NAME = 10;

	/**
	 * Holds A to Z only; lowercase letters are not members, so a name like cust fails the
	 * first-letter test.
	 */
	private static final Set<Character> primaryCharMap;
	private static final Set<Character> secondaryCharMap;
	private static final Set<Character> allPossibleLibraryOrObjectCharacters;

	static {
		HashSet<Character> primaryCharMapTemp = new HashSet<Character>(30);
		primaryCharMapTemp.add(new Character('A'));
		primaryCharMapTemp.add(new Character('B'));
		primaryCharMapTemp.add(new Character('C'));
		primaryCharMapTemp.add(new Character('D'));
		primaryCharMapTemp.add(new Character('E'));
		primaryCharMapTemp.add(new Character('F'));
		primaryCharMapTemp.add(new Character('G'));
		primaryCharMapTemp.add(new Character('H'));
		primaryCharMapTemp.add(new Character('I'));
		primaryCharMapTemp.add(new Character('J'));
		primaryCharMapTemp.add(new Character('K'));
		primaryCharMapTemp.add(new Character('L'));
		primaryCharMapTemp.add(new Character('M'));
		primaryCharMapTemp.add(new Character('N'));
		primaryCharMapTemp.add(new Character('O'));
		primaryCharMapTemp.add(new Character('P'));
		primaryCharMapTemp.add(new Character('Q'));
		primaryCharMapTemp.add(new Character('R'));
		primaryCharMapTemp.add(new Character('S'));
		primaryCharMapTemp.add(new Character('T'));
		primaryCharMapTemp.add(new Character('U'));
		primaryCharMapTemp.add(new Character('V'));
		primaryCharMapTemp.add(new Character('W'));
		primaryCharMapTemp.add(new Character('X'));
		primaryCharMapTemp.add(new Character('Y'));
		primaryCharMapTemp.add(new Character('Z'));

		primaryCharMap = Collections.unmodifiableSet(primaryCharMapTemp);

		// Starts from the 26 letters and adds ten digits and the underscore, giving 37 characters
		// allowed after the first position.
		Set<Character> secondaryCharMapTemp = new HashSet<Character>(primaryCharMap.size() + 15);
		secondaryCharMapTemp.addAll(primaryCharMap);
		secondaryCharMapTemp.add(new Character('0'));
		secondaryCharMapTemp.add(new Character('1'));
		secondaryCharMapTemp.add(new Character('2'));
		secondaryCharMapTemp.add(new Character('3'));
		secondaryCharMapTemp.add(new Character('4'));
		secondaryCharMapTemp.add(new Character('5'));
		secondaryCharMapTemp.add(new Character('6'));
		secondaryCharMapTemp.add(new Character('7'));
		secondaryCharMapTemp.add(new Character('8'));
		secondaryCharMapTemp.add(new Character('9'));
		secondaryCharMapTemp.add(new Character('_'));

		secondaryCharMap = Collections.unmodifiableSet(secondaryCharMapTemp);

		// Adds punctuation marks to the 37 secondary characters; the underscore is already
		// present, so adding it again leaves the set unchanged.
		Set<Character> allPossibleCharsTemp = new HashSet<Character>();
		allPossibleCharsTemp.addAll(secondaryCharMapTemp);
		allPossibleCharsTemp.add(new Character('.'));
		allPossibleCharsTemp.add(new Character('_'));
		allPossibleCharsTemp.add(new Character('@'));
		allPossibleCharsTemp.add(new Character('#'));
		allPossibleCharsTemp.add(new Character('$'));
		allPossibleCharsTemp.add(new Character('*'));
		allPossibleCharsTemp.add(new Character('/'));

		allPossibleLibraryOrObjectCharacters = Collections.unmodifiableSet(allPossibleCharsTemp);
	}

	private ObjectNameValidator() {
	}

	public static void chkValidHSName(String name) {

		if (name == null) {
			throw new NullPointerException("The name is null.");
		}

		// Only the trimmed text is checked, so surrounding spaces are ignored: "  CUST01 " becomes
		// "CUST01", which has 6 characters and passes.
		String workName = name.trim();

		if (workName.length() < 1) {
			throw new IllegalArgumentException("The name cannot be blank.");
		}


		if (workName.length() > MAX_LENGTH_OBJECT_NAME) {
			throw new IllegalArgumentException(workName + " exceeds 10 characters.");
		}

		Character letter1 = new Character(workName.charAt(0));
		if (!(primaryCharMap.contains(letter1))) {
			throw new IllegalArgumentException(workName + " does not start with a valid letter.");
		}

		// Positions are reported 1-based: for "A-B" the loop stops at index 1 and the message
		// names position 2.
		for (int i = 1; i < workName.length(); i++) {
			Character letter2 = new Character(workName.charAt(i));
			if (!(secondaryCharMap.contains(letter2))) {
				int position = i + 1;
				throw new IllegalArgumentException(workName + " contains an invalid character (" + letter2
						+ ") at position " + position + ".");
			}
		}

	}

	public static Set<Character> getAllPossibleValidObjectOrLibraryNameCharacters() {
		return allPossibleLibraryOrObjectCharacters;
	}
}
