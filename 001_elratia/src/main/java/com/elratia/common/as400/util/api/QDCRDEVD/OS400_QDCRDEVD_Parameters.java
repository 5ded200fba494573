/*
 * Builds the five-entry ProgramParameter list for a device-description retrieval call on an IBM i
 * host: an output buffer, its length as a 4-byte binary, an 8-character format name, a
 * 10-character device name and a 4-byte zero error-code field. The constructor stores the host
 * CCSID, which getParms later uses to encode both text parameters.
 */
package com.elratia.common.as400.util.api.QDCRDEVD;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400_QDCRDEVD_Parameters {

	private static final Logger logger = LogManager.getLogger(OS400_QDCRDEVD_Parameters.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400_QDCRDEVD_Parameters.class);
	private static final AS400Bin4 bin4 = new AS400Bin4();
	private WrappedAS400 as400;
	private final int ccsid;
	private CharConverter converter;

	/**
	 * A null system is rejected before any field is set; a CharConverter failure is logged at
	 * debug level and rethrown as an unchecked exception.
	 */
	public OS400_QDCRDEVD_Parameters(WrappedAS400 system) {
		if (system == null)
			throw new NullPointerException(rbh.getText("the_system_is_null"));

		this.as400 = system;
		this.ccsid = as400.getCcsid();
		try {
			if (as400 instanceof WrappedAS400Secure) {
				this.converter = new CharConverter(ccsid, (SecureAS400) system);
			} else {
				this.converter = new CharConverter(ccsid, (AS400) system);
			}
		} catch (Exception ex) {
			String errorText = rbh.getText("character_converter_error");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}
	}

	/**
	 * Entry order is positional and must match the called program's parameter list. One fmt value
	 * drives the buffer size, the length value and the format name, so the three always agree: fmt
	 * 19 gives a 179-byte buffer, length 179 and "DEVD1900".
	 */
	public ProgramParameter[] getParms(String dDesc, int fmt) {
		ProgramParameter[] parms = null;

		parms = new ProgramParameter[5];
		parms[0] = getReceiverVariable(fmt);
		parms[1] = getReceiverLength(fmt);
		parms[2] = getFormatParm(fmt);
		parms[3] = getDeviceName(dDesc);
		parms[4] = getErrorParm();

		return parms;
	}

	// Receiver variable length for the requested format (DEVD1900 or DEVD0100).
	private int getFormatLength(int format) {
		// Only 19 is recognized; every other value, including 0 or a negative number, falls back
		// to the 104-byte layout.
		switch (format) {
		case 19:
			return 179;
		default:
			return 104;
		}
	}

	private ProgramParameter getReceiverVariable(int format) {
		// Output-only parameter: a buffer of the format's size for the host to fill.
		return new ProgramParameter(getFormatLength(format));
	}

	private ProgramParameter getReceiverLength(int format) {
		return new ProgramParameter(bin4.toBytes(getFormatLength(format)));
	}

	private String getFormatName(int format) {
		switch (format) {
		case 19:
			return "DEVD1900";
		default:
			return "DEVD0100";
		}
	}

	private ProgramParameter getFormatParm(int fmt) {
		AS400Text text8 = null;
		// Each branch casts to the AS400 type that matches the wrapper's runtime class. Both
		// format names are exactly eight characters, so they fill the field.
		if (as400 instanceof WrappedAS400Secure) {
			text8 = new AS400Text(8, ccsid, (SecureAS400) as400);
		} else {
			text8 = new AS400Text(8, ccsid, (AS400) as400);
		}

		byte[] format = new byte[8];
		text8.toBytes(getFormatName(fmt), format, 0);
		return new ProgramParameter(format);
	}

	private ProgramParameter getDeviceName(String deviceName) {
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure) {
			text10 = new AS400Text(10, ccsid, (SecureAS400) as400);
		} else {
			text10 = new AS400Text(10, ccsid, (AS400) as400);
		}

		byte[] bytes = new byte[10];
		// The name is encoded in the host CCSID into a fixed 10-byte field.
		text10.toBytes(deviceName, bytes, 0);
		return new ProgramParameter(bytes);
	}

	private ProgramParameter getErrorParm() {
		// The error-code structure is just a 4-byte zero, which leaves no space for returned error
		// details.
		return new ProgramParameter(bin4.toBytes(0));
	}

}
