/*
 * Round-trips text and char arrays through the AESUtils encoder in its Base64 and hex forms, and
 * checks that decoding with another key or with malformed text throws ActionFailedException.
 */
package com.elratia.common.core.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.access.ActionFailedException;

import org.junit.jupiter.api.Test;

class AESUtilsTest {

	@Test
	void encodeDecodeRoundTrips() throws Exception {
		EncryptUtil aes = AESUtils.init("0123456789abcdef");
		String encoded = aes.encode("secret password");
		// The encoded form must differ from the plain text, so a pass-through encoder fails here.
		assertNotEquals("secret password", encoded);
		assertEquals("secret password", aes.decode(encoded));
		// The non-ASCII character checks that the char path keeps characters outside ASCII through
		// encoding and decoding.
		assertArrayEquals("pässword".toCharArray(), aes.decodeBase64ToChar(aes.encodeCharToBase64("pässword".toCharArray())));
		assertArrayEquals("pw".toCharArray(), aes.decodeHexToChar(aes.encodeCharToHex("pw".toCharArray())));
	}

	@Test
	void anotherKeyOrBrokenTextFails() throws Exception {
		String encoded = AESUtils.init("0123456789abcdef").encode("secret password");
		assertThrows(ActionFailedException.class, () -> AESUtils.init("fedcba9876543210").decode(encoded));
		// The asterisk is not in the Base64 alphabet, so decoding fails before any decryption
		// step.
		assertThrows(ActionFailedException.class, () -> AESUtils.init("0123456789abcdef").decode("not*base64"));
	}
}
