package com.elratia.common.core.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptUtil with DES and a 64 bit key.
 */
public class DESUtils extends EncryptUtil {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec key;

	private DESUtils(byte[] keyBytes) {
		this.key = new SecretKeySpec(keyBytes, "DES");
	}

	/**
	 * Creates an instance for the key text; its UTF-8 bytes are cut or zero-padded to 8 bytes.
	 */
	public static DESUtils init(String keyText) {
		if (keyText == null) {
			throw new NullPointerException("The key passed in is null.");
		}
		return new DESUtils(Arrays.copyOf(keyText.getBytes(StandardCharsets.UTF_8), 8));
	}

	@Override
	protected byte[] encrypt(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	@Override
	protected byte[] decrypt(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
