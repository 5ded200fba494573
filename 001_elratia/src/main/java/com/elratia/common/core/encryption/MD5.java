package com.elratia.common.core.encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 digests of texts and files.
 */
public final class MD5 {

	/** Length of the hardware codes that hashText and shortHash give. */
	private static final int SHORT_LENGTH = 10;

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private MD5() {
	}

	/**
	 * The hardware code of a text: the first ten hex digits of its MD5 digest.
	 */
	public static String hashText(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The 16-byte digest is 32 hex digits; only the first 10 are kept, so "ABCDEF0123..."
		// gives "ABCDEF0123".
		return HEX.formatHex(md.digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, SHORT_LENGTH);
	}

	/**
	 * The short hash of a hardware key, as hashText.
	 */
	public static String shortHash(String key) throws NoSuchAlgorithmException {
		// Gives the same result as hashText.
		return hashText(key);
	}

	/**
	 * The MD5 digest of the file's contents, as 32 hex digits.
	 */
	public static String hashFile(String path) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		}
		finally {
			// Closes the file even when reading fails.
			in.close();
		}
		return HEX.formatHex(md.digest());
	}
}
