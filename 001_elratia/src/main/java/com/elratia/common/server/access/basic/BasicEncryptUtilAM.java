/*
 * Adapts an injected EncryptUtil to the EncryptUtilAM interface by forwarding each Base64 and hex
 * encode or decode call unchanged. Any exception the utility throws becomes an
 * ActionFailedException that keeps the original as its cause. The wrapped utility is fixed at
 * construction and may not be null.
 */
package com.elratia.common.server.access.basic;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.util.ValidationHelper;

public class BasicEncryptUtilAM extends AbstractManager implements EncryptUtilAM
{
	private EncryptUtil encryptUtil;

	public BasicEncryptUtilAM(EncryptUtil encryptUtil)
	{
		// Rejecting null here means the forwarding methods never need their own null check on the
		// delegate.
		ValidationHelper.checkForNull("Encryption Util", encryptUtil);

		this.encryptUtil = encryptUtil;
		setName("COMMON.EncryptUtilAM");
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#decodeBase64ToChar(java.lang.String)
	 */
	@Override
	public char[] decodeBase64ToChar(String data) throws ActionFailedException
	{
		try
		{
			return encryptUtil.decodeBase64ToChar(data);
		}
		catch (Exception ex)
		{
			// Catching Exception also turns unchecked errors from the delegate into the
			// interface's checked exception.
			throw new ActionFailedException("Unable to decode the data.", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#decodeHexToChar(java.lang.String)
	 */
	public char[] decodeHexToChar(String data) throws ActionFailedException
	{
		try
		{
			return encryptUtil.decodeHexToChar(data);
		}
		catch (Exception ex)
		{
			throw new ActionFailedException("Unable to decode the data.", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#encodeCharToBase64(char[])
	 */
	public String encodeCharToBase64(char[] data) throws ActionFailedException
	{
		try
		{
			return encryptUtil.encodeCharToBase64(data);
		}
		catch (Exception ex)
		{
			// Encoding failures carry a different message from decoding failures, so the direction
			// of a failed call shows in the exception text.
			throw new ActionFailedException("Unable to encode the data.", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.EncryptUtilAM#encodeCharToHex(char[])
	 */
	public String encodeCharToHex(char[] data) throws ActionFailedException
	{
		try
		{
			return encryptUtil.encodeCharToHex(data);
		}
		catch (Exception ex)
		{
			throw new ActionFailedException("Unable to encode the data.", ex);
		}
	}
}
