package com.elratia.common.core.encryption;

/**
 * EncryptUtil with AES and a 128 bit key.
 */
public class AESUtils extends EncryptUtil {

	private AESUtils(byte[] keyBytes) {
		super("AES", keyBytes);
	}

	/**
	 * Creates an instance for the key text; its UTF-8 bytes are cut or zero-padded to 16 bytes.
	 */
	public static AESUtils init(String keyText) {
		// Example: a 5-byte key text gives its 5 bytes plus 11 zero bytes.
		return new AESUtils(keyBytes(keyText, 16));
	}
}
