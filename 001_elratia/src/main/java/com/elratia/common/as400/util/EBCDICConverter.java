/*
 * Wraps a toolbox CharConverter bound to the one CCSID given at construction and converts between
 * EBCDIC byte arrays and Java strings with it. The constructor and both stringToByteArray
 * overloads log any failure at debug level with its stack trace and rethrow a RuntimeException
 * holding the BAD_CONVERTER text plus the original exception's text; bytesToString has no such
 * wrapper.
 */
package com.elratia.common.as400.util;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.CharConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles converting between EBCDIC bytes and Java strings
 * for a given CCSID.
 *
 */
public class EBCDICConverter {

	private static final Logger logger = LogManager.getLogger(EBCDICConverter.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(EBCDICConverter.class);
	public static final String BAD_CONVERTER = rbh.getText("character_converter_error");

	private CharConverter converter;
	private int ccsid;

	public EBCDICConverter(int ccsid) {
		this.ccsid = ccsid;

		try {
			converter = new CharConverter(this.ccsid);
		} catch (Exception ex) {

			String message = BAD_CONVERTER + "  " + ex.toString();
			logger.debug(message, ex);

			throw new RuntimeException(message);
		}
	}

	public String bytesToString(byte[] b) {

		return converter.byteArrayToString(b);
	}

	/**
	 * Writes the converted bytes into dest from offset, passing length as the limit to the
	 * converter; the other overload differs only in having no target region.
	 */
	public void stringToByteArray(String source, byte[] dest, int offset, int length) {
		try {
			converter.stringToByteArray(source, dest, offset, length);
		} catch (Exception ex) {

			String message = BAD_CONVERTER + ex.toString();
			logger.debug(message, ex);

			throw new RuntimeException(message);
		}
	}

	public void stringToByteArray(String source, byte[] dest) {
		try {
			converter.stringToByteArray(source, dest);
		} catch (Exception ex) {

			String message = BAD_CONVERTER + ex.toString();
			logger.debug(message, ex);

			throw new RuntimeException(message);
		}
	}

}
