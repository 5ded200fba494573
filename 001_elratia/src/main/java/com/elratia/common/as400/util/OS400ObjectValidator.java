package com.elratia.common.as400.util;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Syntax checks for IBM i object names (1-10 characters, first A-Z, $, # or @, then also 0-9, _ and
 * '.') and for qualified names in library/object form.
 */
public class OS400ObjectValidator {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ObjectValidator.class);

	private static final String FIRST_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ$#@";
	private static final String OTHER_CHARACTERS = FIRST_CHARACTERS + "0123456789_.";

	private OS400ObjectValidator() {
	}

	/**
	 * Checks an object name. Lower-case letters are checked as upper case, as the system folds
	 * them. A generic name (ending in '*') is accepted only when allowGeneric is true.
	 */
	public static void validateName(String name, boolean allowGeneric) {
		validateName(name, allowGeneric, rbh.getText("the_name"));
	}

	private static void validateName(String name, boolean allowGeneric, String description) {
		if (name == null) {
			throw new NullPointerException(rbh.getText("name_null"));
		}
		// Folding to upper case here makes "lib1" pass as LIB1. The length is checked after
		// trimming.
		String workName = name.trim().toUpperCase();
		if (workName.length() == 0) {
			throw new IllegalArgumentException(rbh.getMsg("name_blank", description));
		}
		if (workName.length() > 10) {
			throw new IllegalArgumentException(rbh.getMsg("name_too_long", description, workName));
		}
		// Runs after the length check, so the '*' counts toward the 10 characters. A lone '*' is
		// kept and fails below.
		if (allowGeneric && workName.length() > 1 && workName.endsWith("*")) {
			workName = workName.substring(0, workName.length() - 1);
		}
		// workName is never empty here, as blank names were rejected above.
		if (FIRST_CHARACTERS.indexOf(workName.charAt(0)) < 0) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_letter", description, workName));
		}
		for (int i = 1; i < workName.length(); i++) {
			char c = workName.charAt(i);
			if (OTHER_CHARACTERS.indexOf(c) < 0) {
				// The position in the message counts from 1: "A-B" reports '-' at 2.
				throw new IllegalArgumentException(rbh.getMsg("invalid_letter_at", description, workName,
						String.valueOf(c), Integer.valueOf(i + 1)));
			}
		}
	}

	/**
	 * Checks a qualified name "library/object". The library may instead be one of the given special
	 * values (e.g. *LIBL); with none given, no special value is allowed. Generic names are never
	 * allowed in the library; in the object only when allowGeneric is true.
	 */
	public static void validateQualifiedName(String qualifiedName, String[] librarySpecialValues, boolean allowGeneric) {
		if (qualifiedName == null) {
			throw new NullPointerException(rbh.getText("qual_name_null"));
		}
		String workName = qualifiedName.trim();
		int separator = workName.indexOf('/');
		// Exactly one '/', with something on both sides: "/OBJ", "LIB/" and "A/B/C" are all
		// rejected.
		if (separator < 1 || separator != workName.lastIndexOf('/') || separator == workName.length() - 1) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_format", rbh.getText("the_qual_name"), workName));
		}
		// Both parts are trimmed again, so blanks around the '/' are ignored.
		String library = workName.substring(0, separator).trim();
		String object = workName.substring(separator + 1).trim();
		if (library.indexOf('"') >= 0 || library.indexOf('\'') >= 0) {
			throw new IllegalArgumentException(rbh.getText("no_quotes"));
		}
		// Special values match ignoring case, so *libl equals *LIBL. A null array allows none.
		if (library.startsWith("*")) {
			boolean supported = false;
			if (librarySpecialValues != null) {
				for (int i = 0; i < librarySpecialValues.length; i++) {
					if (library.equalsIgnoreCase(librarySpecialValues[i])) {
						supported = true;
					}
				}
			}
			if (!supported) {
				throw new IllegalArgumentException(rbh.getMsg("invalid_special_value", library));
			}
		} else {
			// Gives the generics message first; validateName with false would also reject the '*',
			// only with a character message.
			if (library.endsWith("*") && library.length() > 1) {
				throw new IllegalArgumentException(rbh.getText("no_generics"));
			}
			validateName(library, false, rbh.getText("the_name"));
		}
		validateName(object, allowGeneric, rbh.getText("the_name"));
	}
}
