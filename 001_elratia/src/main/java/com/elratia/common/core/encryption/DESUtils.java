package com.elratia.common.core.encryption;

/**
 * EncryptUtil with DES and a 64 bit key.
 */
public class DESUtils extends EncryptUtil {

	private DESUtils(byte[] keyBytes) {
		super("DES", keyBytes);
	}

	/**
	 * Creates an instance for the key text; its UTF-8 bytes are cut or zero-padded to 8 bytes.
	 */
	public static DESUtils init(String keyText) {
		// Example: a 10-byte key text keeps only its first 8 bytes.
		return new DESUtils(keyBytes(keyText, 8));
	}
}
