/*
 * Implements EncryptUtilAM as a pass-through that does no Base64 or hex conversion. Decoding
 * returns the string's characters and encoding returns a string of the given characters, so round
 * trips leave data unchanged.
 */
package com.elratia.common.server.access.basic;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.dm.EncryptUtilAM;

public class NullEncryptUtilAM extends AbstractManager implements EncryptUtilAM
{
	public NullEncryptUtilAM()
	{
		setName("COMMON.EncryptUtilAM");
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#decodeBase64ToChar(java.lang.String)
	 */
	@Override
	public char[] decodeBase64ToChar(String data)
	{
		// A null argument raises NullPointerException here rather than ActionFailedException.
		return data.toCharArray();
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#decodeHexToChar(java.lang.String)
	 */
	public char[] decodeHexToChar(String data) throws ActionFailedException
	{
		return data.toCharArray();
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#encodeCharToBase64(char[])
	 */
	public String encodeCharToBase64(char[] data)
	{
		// For example, decoding "abc" gives the characters a, b, c, and encoding those gives "abc"
		// again.
		return new String(data, 0, data.length);
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#encodeCharToHex(char[])
	 */
	public String encodeCharToHex(char[] data) throws ActionFailedException
	{
		return new String(data, 0, data.length);
	}
}
