package com.elratia.common.as400.schedule;

import com.elratia.common.as400.access.CcsidManager;
import com.elratia.common.core.util.PlatformSpecificNameValidator;
import com.ibm.as400.access.CharConverter;

/**
 * Checks names the way the system's name check does for the product's database CCSID: 1 to 10
 * characters, the first a letter or one of the three variant name characters, the others also
 * digits and '_'. The variant characters are those at EBCDIC code points X'5B', X'7B' and X'7C'
 * ($, # and @ in CCSID 37), so they follow the CCSID of the encoding manager.
 */
public class CommonNameValidatorCHECKVN implements PlatformSpecificNameValidator {

	private static final int MAX_LENGTH = 10;

	private final String variantCharacters;

	public CommonNameValidatorCHECKVN(CcsidManager ccsidManager) {
		String variants;
		try {
			CharConverter converter = new CharConverter(ccsidManager.getCcsidOfDBField());
			variants = converter.byteArrayToString(new byte[] { 0x5B, 0x7B, 0x7C });
		} catch (java.io.UnsupportedEncodingException ex) {
			// Without a converter for the CCSID, the CCSID 37 variant characters are used.
			variants = "$#@";
		}
		this.variantCharacters = variants;
	}

	@Override
	public void validateName(String description, String name) throws IllegalArgumentException {
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException(description + " cannot be blank.");
		}
		// Surrounding blanks are dropped before checking, so " ABC " passes as ABC.
		String work = name.trim();
		if (work.length() > MAX_LENGTH) {
			throw new IllegalArgumentException(description + " (" + work + ") exceeds " + MAX_LENGTH + " characters.");
		}
		char first = work.charAt(0);
		if (!isLetter(first) && variantCharacters.indexOf(first) < 0) {
			throw new IllegalArgumentException(description + " (" + work + ") does not start with a valid character.");
		}
		for (int i = 1; i < work.length(); i++) {
			char c = work.charAt(i);
			if (!isLetter(c) && !(c >= '0' && c <= '9') && c != '_' && variantCharacters.indexOf(c) < 0) {
				// Positions in the message count from 1, so the second character is reported as
				// position 2.
				throw new IllegalArgumentException(description + " (" + work + ") contains an invalid character (" + c
						+ ") at position " + (i + 1) + ".");
			}
		}
	}

	private static boolean isLetter(char c) {
		// Only upper-case A to Z count as letters, so a lower-case name fails.
		return c >= 'A' && c <= 'Z';
	}
}
