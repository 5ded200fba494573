package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.CharConverterAM;
import com.ibm.as400.access.CharConverter;

import java.io.CharConversionException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the tools need to convert between AS400
 * Strings and Java strings.
 */

public class CharConverterAMAS400 extends AbstractAS400Manager implements CharConverterAM
{
	/**
	 * Converter bound to the CCSID of the system behind the connection pool. Single-argument
	 * conversions use that CCSID, while the ccsid overloads use the one they are given.
	 */
	private static Logger logger = LogManager.getLogger(CharConverterAMAS400.class);

	/** The CCSID obtained from the system to which this converter is connected. */
	private int charConverterCCSID;

	private CharConverter charConverter;

	/**
	 * Constructor.
	 *
	 * @param pool The pool
	 *
	 * @exception ResourceUnavailableException
	 */
	public CharConverterAMAS400(final String pool) throws ResourceUnavailableException
	{
		super(pool);
		setName("NETWORK.CharConverterAM");

		WrappedAS400 as400 = null;

		try
		{
			// The connection is only needed to read the CCSID. It is handed back in finally, so it
			// is released even when building the converter fails.
			as400 = borrowConnection();

			charConverterCCSID = as400.getCcsid();

			charConverter = new CharConverter(charConverterCCSID);
		}
		catch (Exception ex)
		{
			String errorText = "Error initializing a CharConverterAM";
			logger.debug(errorText, ex);
			// Any failure, including a bad CCSID, is reported as ResourceUnavailableException, so
			// the manager is never left without a converter.
			throw new ResourceUnavailableException(errorText, ex);
		}
		finally
		{
			if (as400 != null)
			{
				releaseConnection(as400);
				as400 = null;
			}
		}
	}

	public int getCharConverterCCSID()
	{
		return charConverterCCSID;
	}

	public byte[] stringToByteArray(String source) throws ResourceUnavailableException
	{
		return stringToByteArray(source, charConverterCCSID);
	}

	public byte[] stringToByteArray(String source, int ccsid) throws ResourceUnavailableException
	{
		byte[] convertedBytes = null;

		try
		{
			convertedBytes = CharConverter.stringToByteArray(ccsid, source);
		}
		catch (Exception ex)
		{
			String errorText = "Error converting String to bytes.";
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}

		return convertedBytes;
	}

	/**
	 * Convert a String to a byte[].  The length of the converted byte[] will exactly match the
	 * length of the destination array.
	 *
	 * @param source String (Java)
	 * @param destination byte[]
	 *
	 * @return converted byte[]
	 *
	 * @exception CharConversionException
	 */
	public byte[] stringToByteArray(final String source, final byte[] destination) throws CharConversionException
	{
		// Uses the converter built from the system CCSID. This overload declares
		// CharConversionException, unlike the others, which wrap failures in
		// ResourceUnavailableException.
		charConverter.stringToByteArray(source, destination);
		return destination;
	}

	/**
	 * Convert a String to a byte[].  The length of the converted byte[] will exactly match the
	 * length of the destination array.
	 *
	 * @param source String (Java)
	 * @param destination byte[]
	 * @param ccsid int
	 *
	 * @return converted byte[]
	 *
	 * @throws ResourceUnavailableException
	 */
	public byte[] stringToByteArray(final String source, final byte[] destination, final int ccsid) throws ResourceUnavailableException
	{
		// The result is always exactly destination.length bytes and is padded with the blank of the ccsid.
		// destination itself is only used for its length and is never written to.
		byte[] returnBytes = new byte[destination.length];
		byte[] blankBytes = stringToByteArray(" ", ccsid);
		for (int i = 0; i < returnBytes.length; i++)
		{
			returnBytes[i] = blankBytes[i % blankBytes.length];
		}

		byte[] convertedBytes = stringToByteArray(source, ccsid);

		// Longer conversions are truncated. For example, a 12-byte result with a 10-byte
		// destination keeps the first 10 bytes, and a 4-byte result leaves 6 bytes of padding.
		if (convertedBytes.length > destination.length)
		{
			System.arraycopy(convertedBytes, 0, returnBytes, 0, destination.length);
		}
		else
		{
			System.arraycopy(convertedBytes, 0, returnBytes, 0, convertedBytes.length);
		}

		return returnBytes;
	}

	public String byteArrayToString(byte[] source) throws ResourceUnavailableException
	{
		return byteArrayToString(source, charConverterCCSID);
	}

	public String byteArrayToString(byte[] source, int ccsid) throws ResourceUnavailableException
	{
		String convertedString = null;

		try
		{
			convertedString = CharConverter.byteArrayToString(ccsid, source);
		}
		catch (Exception ex)
		{
			String errorText = "Error converting bytes to String.";
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}

		return convertedString;
	}
}
