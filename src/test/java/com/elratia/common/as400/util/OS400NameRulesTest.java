/*
 * Runs IBM i name checks on fixed inputs, covering four areas. The first is the NAME, SNAME and
 * CNAME checks of OS400ObjectNameValidator. The second is the simple and library-qualified checks
 * of OS400ObjectValidator. The third is parsing and formatting in OS400QualifiedObjectName, and
 * the last is EBCDICConverter under two CCSIDs. Every rejected name throws
 * IllegalArgumentException. The boolean argument of the validators turns generic names on or off,
 * and the tests share no state.
 */
package com.elratia.common.as400.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.as400.busobj.OS400QualifiedObjectName;

import org.junit.jupiter.api.Test;

/**
 * IBM i name rules: the CL name types of the prompter, object and qualified-name syntax, the
 * qualified-name business object and the EBCDIC conversion.
 */
class OS400NameRulesTest {

	@Test
	void clNameTypes() {
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateNAME("QGPL", false, "The name"));
		// The characters $, period and underscore pass in a NAME, and the quoted form on the next
		// line passes even with a space and lowercase letters.
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateNAME("$A.B_1", false, "The name"));
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateNAME("\"a b\"", false, "The name"));
		// A leading digit fails, although digits later in a name pass, as in $A.B_1.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateNAME("1ABC", false, "The name"));
		// Eleven characters fail.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateNAME("ABCDEFGHIJK", false, "The name"));
		// A single blank fails.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateNAME(" ", false, "The name"));

		// Generic names only where the parameter allows them.
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateNAME("AB*", true, "The name"));
		// The same generic name fails once the parameter does not allow generics.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateNAME("AB*", false, "The name"));

		// SNAME has no period, CNAME neither period nor underscore.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateSNAME("A.B", false, "The name"));
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateSNAME("A_B", false, "The name"));
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectNameValidator.validateCNAME("A_B", false, "The name"));
		assertDoesNotThrow(() -> OS400ObjectNameValidator.validateCNAME("@A1", false, "The name"));
	}

	@Test
	void objectAndQualifiedNames() {
		// Lowercase input passes this check.
		assertDoesNotThrow(() -> OS400ObjectValidator.validateName("qgpl", false));
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
				() -> OS400ObjectValidator.validateName("AB-C", false));
		// Positions count from 1, so the hyphen in AB-C is reported at position 3.
		assertEquals("The name (AB-C) contains an invalid character (-) at position 3.", ex.getMessage());

		assertDoesNotThrow(() -> OS400ObjectValidator.validateQualifiedName("QGPL/QPRINT", null, false));
		// *LIBL is refused as the library part unless it is listed in the special-values array, as
		// the next line shows.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectValidator.validateQualifiedName("*LIBL/QPRINT", null, false));
		assertDoesNotThrow(() -> OS400ObjectValidator.validateQualifiedName("*LIBL/QPRINT", new String[] { "*LIBL" }, false));
		// A generic object part passes only when the last argument is true.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectValidator.validateQualifiedName("QGPL/QPR*", null, false));
		assertDoesNotThrow(() -> OS400ObjectValidator.validateQualifiedName("QGPL/QPR*", null, true));
		// Two slashes fail.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectValidator.validateQualifiedName("A/B/C", null, false));
		// An unqualified name fails here, while the business object below accepts a bare name.
		assertThrows(IllegalArgumentException.class, () -> OS400ObjectValidator.validateQualifiedName("QPRINT", null, false));
	}

	@Test
	void qualifiedObjectNameParsesLibraryAndObject() {
		// The spaces around the slash are trimmed, so toString gives the compact QGPL/MYPGM.
		OS400QualifiedObjectName name = new OS400QualifiedObjectName("QGPL / MYPGM");
		assertEquals("QGPL", name.getLibrary());
		assertEquals("MYPGM", name.getObjectName());
		assertEquals("QGPL/MYPGM", name.toString());

		OS400QualifiedObjectName bare = new OS400QualifiedObjectName("MYPGM");
		// A bare name gets an empty library, not null, and prints without a slash.
		assertEquals("", bare.getLibrary());
		assertEquals("MYPGM", bare.toString());
		// The parsed form and the two-argument form are equal.
		assertEquals(new OS400QualifiedObjectName("QGPL", "MYPGM"), name);

		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> new OS400QualifiedObjectName("A/B/C"));
		assertEquals("Only one / is allowed in a qualified name: A/B/C", ex.getMessage());
		// validate rejects an empty object part.
		assertThrows(IllegalArgumentException.class, () -> new OS400QualifiedObjectName("A", "").validate("Output queue"));
	}

	@Test
	void ebcdicConversionFollowsTheCcsid() {
		EBCDICConverter ccsid37 = new EBCDICConverter(37);
		byte[] bytes = new byte[4];
		// The array has one byte per character because CCSID 37 is a single-byte code page.
		ccsid37.stringToByteArray("A1$@", bytes);
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xF1, (byte) 0x5B, (byte) 0x7C }, bytes);
		// Converting back returns the same text, so these four characters round-trip.
		assertEquals("A1$@", ccsid37.bytesToString(bytes));

		// X'7C' is another character in CCSID 273 (German).
		assertEquals("A1$\u00a7", new EBCDICConverter(273).bytesToString(bytes));
		// The constructor itself throws for this CCSID, before any conversion is tried.
		assertThrows(RuntimeException.class, () -> new EBCDICConverter(99999));
	}
}
