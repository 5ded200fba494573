/*
 * Turns bytes, strings and char arrays into symmetric-cipher output and back, carrying encrypted
 * bytes as Base64 or upper-case hex text and accepting Base32 text for decryption. A subclass
 * fixes the algorithm and key length through keyBytes and the constructor; each encrypt or decrypt
 * then goes through crypt. Cipher and text-decoding failures are rethrown as
 * ActionFailedException.
 */
package com.elratia.common.core.encryption;

import com.elratia.common.core.access.ActionFailedException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts data with a symmetric key, and writes the encrypted bytes as Base64,
 * hexadecimal or Base32 text.  Subclasses name the algorithm and the key length.
 */
public abstract class EncryptUtil {

	/**
	 * A character's index in this string is its 5-bit value, so 'A' is 0 and '7' is 31.
	 */
	private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private final String algorithm;

	private final SecretKeySpec key;

	/**
	 * The cipher is algorithm/ECB/PKCS5Padding with the given key.
	 */
	protected EncryptUtil(String algorithm, byte[] keyBytes) {
		this.algorithm = algorithm;
		this.key = new SecretKeySpec(keyBytes, algorithm);
	}

	/**
	 * The UTF-8 bytes of the key text, cut or zero-padded to length.
	 */
	protected static byte[] keyBytes(String keyText, int length) {
		if (keyText == null) {
			throw new NullPointerException("The key passed in is null.");
		}
		// Arrays.copyOf truncates or pads with zero bytes: a 6-byte key text with length 16 gains
		// 10 zero bytes, and a multi-byte character can be cut at the end.
		return Arrays.copyOf(keyText.getBytes(StandardCharsets.UTF_8), length);
	}

	private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
		// A new Cipher per call keeps no state between calls; the padding makes output whole
		// blocks, so 5 bytes under AES give 16 and 16 give 32.
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	public byte[] encodeBinary(byte[] data) throws ActionFailedException {
		try {
			return crypt(Cipher.ENCRYPT_MODE, data);
		}
		catch (GeneralSecurityException ex) {
			throw new ActionFailedException("Unable to encrypt the data.", ex);
		}
	}

	public byte[] decodeBinary(byte[] data) throws ActionFailedException {
		try {
			return crypt(Cipher.DECRYPT_MODE, data);
		}
		catch (GeneralSecurityException ex) {
			throw new ActionFailedException("Unable to decrypt the data.", ex);
		}
	}

	/**
	 * Encrypts the text and returns the result as Base64.
	 */
	public String encode(String text) throws ActionFailedException {
		return Base64.getEncoder().encodeToString(encodeBinary(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Decrypts Base64 text that encode produced.
	 */
	public String decode(String base64) throws ActionFailedException {
		return new String(decodeBinary(decodeBase64(base64)), StandardCharsets.UTF_8);
	}

	public String encodeCharToBase64(char[] data) throws ActionFailedException {
		byte[] bytes = convertCharToUTF8Byte(data);
		try {
			return Base64.getEncoder().encodeToString(encodeBinary(bytes));
		}
		finally {
			// Zeroes the UTF-8 copy of the plaintext whether or not encryption succeeds.
			Arrays.fill(bytes, (byte) 0);
		}
	}

	public char[] decodeBase64ToChar(String base64) throws ActionFailedException {
		return convertUTF8ByteToChar(decodeBinary(decodeBase64(base64)));
	}

	public String encodeCharToHex(char[] data) throws ActionFailedException {
		byte[] bytes = convertCharToUTF8Byte(data);
		try {
			return HexFormat.of().withUpperCase().formatHex(encodeBinary(bytes));
		}
		finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	public char[] decodeHexToChar(String hex) throws ActionFailedException {
		String s = hex.trim();
		// Each byte needs two digits, so odd-length text is rejected before decoding.
		if (s.length() % 2 != 0) {
			throw new ActionFailedException("The hexadecimal data has an odd length.");
		}
		byte[] enc = new byte[s.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new ActionFailedException("The data is not hexadecimal.");
			}
			// Character.digit accepts either case: "4f" gives hi 4 and lo 15, so the byte is 0x4F.
			enc[i] = (byte) ((hi << 4) | lo);
		}
		return convertUTF8ByteToChar(decodeBinary(enc));
	}

	/**
	 * Decodes Base32 text and decrypts the bytes.
	 */
	public byte[] decodeBase32ToBinary(String base32) throws ActionFailedException {
		String s = cleanBeforeDecode(base32);
		// Each character carries 5 bits, so n characters give floor(5n/8) bytes; leftover bits
		// that don't fill a byte are dropped.
		byte[] out = new byte[s.length() * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int pos = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = BASE32_ALPHABET.indexOf(s.charAt(i));
			if (v < 0) {
				throw new ActionFailedException("The character " + s.charAt(i) + " is not valid Base32.");
			}
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				// For "ME", M is 12 and E is 4; the buffer becomes 388 with 10 bits, so the byte
				// is 388 >> 2 = 97 and 2 bits remain.
				out[pos++] = (byte) (buffer >> (bits - 8));
				bits -= 8;
			}
		}
		return decodeBinary(out);
	}

	private static byte[] decodeBase64(String base64) throws ActionFailedException {
		try {
			// The MIME decoder skips line separators and other non-Base64 characters; bad padding
			// throws IllegalArgumentException.
			return Base64.getMimeDecoder().decode(base64);
		}
		catch (IllegalArgumentException ex) {
			throw new ActionFailedException("The data is not Base64.", ex);
		}
	}

	/**
	 * Removes what mail and typing add to an encoded key: white space, dashes and padding; the
	 * rest is upper-cased.
	 */
	public static String cleanBeforeDecode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c) && c != '-' && c != '=') {
				// Upper-casing lets lower-case Base32 input match the alphabet.
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * Removes white space and padding from freshly encoded text.
	 */
	public static String cleanAfterEncode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Unlike cleanBeforeDecode, dashes and letter case are kept.
			if (!Character.isWhitespace(c) && c != '=') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static char[] convertUTF8ByteToChar(byte[] data) {
		// Malformed UTF-8 sequences are replaced, not rejected, by Charset.decode.
		CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data));
		char[] chars = new char[cb.remaining()];
		cb.get(chars);
		return chars;
	}

	private static byte[] convertCharToUTF8Byte(char[] data) {
		ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}
}
