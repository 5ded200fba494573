/*
 * Converts between Java strings and bytes in IBM i CCSID encodings with the Toolbox CharConverter.
 * The constructor borrows a pooled connection once, just to learn the system's CCSID, builds a
 * converter for it and releases the connection. Overloads without a ccsid then use that stored
 * default, and those with one use the static conversion for the given CCSID. Most conversion
 * failures are logged at debug and rethrown as ResourceUnavailableException; the destination-only
 * overload lets CharConversionException pass instead.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.CharConverterAM;
import com.ibm.as400.access.CharConverter;

import java.io.CharConversionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CharConverterAMAS400 extends AbstractAS400Manager implements CharConverterAM {

    private static Logger logger = LogManager.getLogger(CharConverterAMAS400.class);
    /**
     * Default CCSID read from the connection at construction, used by the overloads that take no
     * ccsid.
     */
    private int charConverterCCSID;
    /**
     * Converter bound to charConverterCCSID, used only by the destination-only overload.
     */
    private CharConverter charConverter;

    /**
     * Any failure, including one from borrowConnection, leaves the object unbuilt and surfaces as
     * ResourceUnavailableException.
     */
    public CharConverterAMAS400(String pool) throws ResourceUnavailableException {
        super(pool);
        setName("NETWORK.CharConverterAM");
        WrappedAS400 as400 = null;
        try {
            as400 = borrowConnection();
            charConverterCCSID = as400.getCcsid();
            charConverter = new CharConverter(charConverterCCSID);
        } catch (Exception ex) {
            String errorText = "Error initializing a CharConverterAM";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        } finally {
            // If borrowConnection threw, as400 is still null and there is nothing to release.
            if (as400 != null) {
                releaseConnection(as400);
                as400 = null;
            }
        }
    }

    public int getCharConverterCCSID() {
        return charConverterCCSID;
    }

    public byte[] stringToByteArray(String source) throws ResourceUnavailableException {
        return stringToByteArray(source, charConverterCCSID);
    }

    public byte[] stringToByteArray(String source, int ccsid) throws ResourceUnavailableException {
        byte[] convertedBytes = null;
        try {
            convertedBytes = CharConverter.stringToByteArray(ccsid, source);
        } catch (Exception ex) {
            String errorText = "Error converting String to bytes.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        }
        return convertedBytes;
    }

    /**
     * Fills the caller's destination in place with the instance converter and returns that same
     * array.
     */
    @Override
    public byte[] stringToByteArray(String source, byte[] destination) throws CharConversionException {
        charConverter.stringToByteArray(source, destination);
        return destination;
    }

    /**
     * Returns a new array sized like destination; destination is read only for its length, so it
     * must be non-null and its contents are left untouched.
     */
    public byte[] stringToByteArray(String source, byte[] destination, int ccsid) throws ResourceUnavailableException {
        byte[] returnBytes = new byte[destination.length];
        // Unused trailing positions are padded with the blank of the ccsid rather than left as zero bytes.
        byte[] blankBytes = stringToByteArray(" ", ccsid);
        for (int i = 0; i < returnBytes.length; i++) {
            // The modulo repeats the blank's byte pattern, so a blank that converts to several
            // bytes is laid down cycle after cycle.
            returnBytes[i] = blankBytes[i % blankBytes.length];
        }
        byte[] convertedBytes = stringToByteArray(source, ccsid);
        // Output is always destination.length bytes; longer conversions are cut off, shorter ones
        // are padded. For example, 3 converted bytes into a 10-byte destination give the 3 bytes
        // followed by 7 blanks.
        if (convertedBytes.length > destination.length) {
            System.arraycopy(convertedBytes, 0, returnBytes, 0, destination.length);
        } else {
            System.arraycopy(convertedBytes, 0, returnBytes, 0, convertedBytes.length);
        }
        return returnBytes;
    }

    /**
     * Decodes with the CCSID read at construction.
     */
    @Override
    public String byteArrayToString(byte[] source) throws ResourceUnavailableException {
        return byteArrayToString(source, charConverterCCSID);
    }

    public String byteArrayToString(byte[] source, int ccsid) throws ResourceUnavailableException {
        String convertedString = null;
        try {
            convertedString = CharConverter.byteArrayToString(ccsid, source);
        } catch (Exception ex) {
            String errorText = "Error converting bytes to String.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        }
        return convertedString;
    }
}
