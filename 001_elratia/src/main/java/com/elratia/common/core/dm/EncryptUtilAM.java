package com.elratia.common.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;

/**
 * Encrypts and decrypts passwords to and from their stored text forms, registered as
 * "COMMON.EncryptUtilAM".
 */
public interface EncryptUtilAM extends IAbstractManager {

	/**
	 * Each decode method reads only the form its own encode method wrote; passwords come back as
	 * char[].
	 */
	public char[] decodeBase64ToChar(String data) throws ActionFailedException;

	public char[] decodeHexToChar(String data) throws ActionFailedException;

	public String encodeCharToBase64(char[] data) throws ActionFailedException;

	public String encodeCharToHex(char[] data) throws ActionFailedException;
}
