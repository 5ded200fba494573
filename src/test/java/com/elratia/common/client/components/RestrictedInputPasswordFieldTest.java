/*
 * Checks that RestrictedInputPasswordField filters text as it is set: it drops characters outside
 * the valid set, cuts text past the maximum length and applies the forced case.
 */
package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The password field takes only what its document's rule allows.
 */
class RestrictedInputPasswordFieldTest
{
	@Test
	void refusesCharactersOutsideItsSet()
	{
		RestrictedInputPasswordField field = new RestrictedInputPasswordField(128, false);
		field.setValidCharacters("abc123");

		// The characters z, - and 9 are dropped and the rest keep their order, so a1z-b9c becomes
		// a1bc.
		field.setText("a1z-b9c");

		assertEquals("a1bc", new String(field.getPassword()));
	}

	@Test
	void refusesTextBeyondItsMaximumLengthAndForcesCase()
	{
		RestrictedInputPasswordField field = new RestrictedInputPasswordField(6, false);
		field.setForcedCase(RestrictedInputDocument.FORCE_UPPERCASE);

		field.setText("secret99");
		// The text is uppercased and cut to six of its eight characters.
		assertEquals("SECRET", new String(field.getPassword()));

		// A full field takes nothing more.
		field.replaceSelection("x");
		assertEquals("SECRET", new String(field.getPassword()));
	}
}
