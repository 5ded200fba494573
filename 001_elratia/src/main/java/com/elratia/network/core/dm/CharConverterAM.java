/*
 * Declares conversions from String to byte array and back, each offered with and without an
 * explicit int CCSID argument, while getCharConverterCCSID reports an int of the same kind.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.io.CharConversionException;

public interface CharConverterAM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.CharConverterAM";

    int getCharConverterCCSID();

    public byte[] stringToByteArray(String string) throws ResourceUnavailableException;

    public byte[] stringToByteArray(String string, int ccsid) throws ResourceUnavailableException;

    /**
     * Unlike the other conversion overloads, this one declares CharConversionException instead of
     * ResourceUnavailableException, so callers need a different catch for it.
     */
    public byte[] stringToByteArray(String string, byte[] preallocatedArray) throws CharConversionException;

    public byte[] stringToByteArray(String string, byte[] preallocatedArray, int ccsid)
        throws ResourceUnavailableException;

    public String byteArrayToString(byte[] array) throws ResourceUnavailableException;

    public String byteArrayToString(byte[] array, int ccsid) throws ResourceUnavailableException;
}
