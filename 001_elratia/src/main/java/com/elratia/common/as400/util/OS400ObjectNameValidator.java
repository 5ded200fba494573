/*
 * Checks a name against one of three character rules and throws on the first problem; nothing is
 * returned. Each public entry point picks its allowed set and hands it to validate. validate runs
 * checkLength (null, blank after trim, longer than 10) and then tests the first character against
 * FIRST_CHARACTERS and each later one against the set. Only validateNAME lets a quoted name
 * through, and for it only the length of the text inside the quotes is checked.
 */
package com.elratia.common.as400.util;

import com.elratia.common.core.util.ObjectNameValidator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Set;

/**
 * Checks names against the IBM i CL name types. NAME: 1-10 characters, first A-Z, $, # or @, then
 * also 0-9, _ and '.'; a name in quotation marks is taken as given. SNAME: as NAME without '.'.
 * CNAME: as SNAME without '_'. A generic name may end in '*'.
 */
public class OS400ObjectNameValidator {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ObjectNameValidator.class);

	private static final int MAX_LENGTH = 10;
	private static final String FIRST_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ$#@";
	private static final String DIGITS = "0123456789";

	private OS400ObjectNameValidator() {
	}

	/**
	 * Returns what the core ObjectNameValidator gives; this class's own character strings play no
	 * part in it.
	 */
	public static Set<Character> getAllPossibleValidObjectOrLibraryNameCharacters() {
		return ObjectNameValidator.getAllPossibleValidObjectOrLibraryNameCharacters();
	}

	public static void validateNAME(String name, boolean isGeneric, String description) {
		// length() > 1 keeps a lone quote from counting as a quoted name. The check runs before
		// any trim, so " \"AB\"" goes to validate and fails on the quote. "\"a b\"" passes, with
		// "a b" checked at length 3.
		if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			checkLength(name.substring(1, name.length() - 1), description);
			return;
		}
		validate(name, isGeneric, description, FIRST_CHARACTERS + DIGITS + "_.");
	}

	public static void validateSNAME(String name, boolean isGeneric, String description) {
		validate(name, isGeneric, description, FIRST_CHARACTERS + DIGITS + "_");
	}

	public static void validateCNAME(String name, boolean isGeneric, String description) {
		validate(name, isGeneric, description, FIRST_CHARACTERS + DIGITS);
	}

	private static void validate(String name, boolean isGeneric, String description, String validCharacters) {
		String workName = checkLength(name, description);
		// The '*' is dropped only after the length check and only when other characters precede
		// it. So "ABCDEFGHIJ*" (11) fails as too long, "AB*" is checked as "AB", and a lone "*"
		// stays and fails the first-character test.
		if (isGeneric && workName.length() > 1 && workName.endsWith("*")) {
			workName = workName.substring(0, workName.length() - 1);
		}
		// There is no case folding, so "abc" fails here.
		if (FIRST_CHARACTERS.indexOf(workName.charAt(0)) < 0) {
			throw new IllegalArgumentException(rbh.getMsg("is_invalid", description, workName, FIRST_CHARACTERS));
		}
		for (int i = 1; i < workName.length(); i++) {
			if (validCharacters.indexOf(workName.charAt(i)) < 0) {
				throw new IllegalArgumentException(rbh.getMsg("contains_an", description, workName, validCharacters));
			}
		}
	}

	private static String checkLength(String name, String description) {
		if (name == null) {
			// A null name gives NullPointerException; every other problem gives
			// IllegalArgumentException.
			throw new NullPointerException(description + " " + rbh.getText("name_parameter_is_null"));
		}
		// " ABC " is accepted and checked as "ABC"; the caller's string is unchanged.
		String workName = name.trim();
		if (workName.length() == 0) {
			throw new IllegalArgumentException(description + " " + rbh.getText("cannot_be_blank"));
		}
		if (workName.length() > MAX_LENGTH) {
			throw new IllegalArgumentException(description + " " + workName + " " + rbh.getMsg("exceeds_n_characters", Integer.valueOf(MAX_LENGTH)));
		}
		return workName;
	}
}
