package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class holds the parameters for the <b>QUSROBJD</b> "Retrieve Object
 * Description" system API call.
 *
 */

public class OS400ObjectDescriptionParameters {
	/**
	 * The longer receiver adds 26 bytes: a 4-byte integer at 572 and two 10-byte names at 576 and
	 * 586, so 572 + 26 = 598.
	 */
	public final static int V5R1_RECEIVER_LENGTH = 572;
	public final static int V5R2_RECEIVER_LENGTH = 598;
	private final static Logger logger = LogManager.getLogger(OS400ObjectDescriptionParameters.class);
	private static ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(OS400ObjectDescriptionParameters.class);
	private static final AS400Bin4 bin4_ = new AS400Bin4();
	private WrappedAS400 as400;
	private final int ccsid;
	private int osVersion, osRelease;
	private static final String OBJD0400 = "OBJD0400";


	/**
	 * Class constructor.
	 *
	 * @param system the IBM as400 object
	 *
	 * @throws NullPointerException if the <code>as400</code> parm is null.
	 *
	 */
	public OS400ObjectDescriptionParameters(WrappedAS400 system) {
		if (system == null) {
			throw new NullPointerException(
				rbh.getText("the_system_is_null"));
		}
		as400 = system;
		ccsid = as400.getCcsid();

		try {
			if (as400 instanceof WrappedAS400Secure) {
				osVersion = ((SecureAS400) system).getVersion();
				osRelease = ((SecureAS400) system).getRelease();
			} else {
				osVersion = ((AS400) system).getVersion();
				osRelease = ((AS400) system).getRelease();
			}

		} catch (Exception ex) {
			// If this fails, version and release stay 0, so getParms treats the system as pre-5.2
			// and builds the short, 6-parameter call.
			logger.debug("Error getting system Version/Release.", ex);
		}
	}

	/**
	 * This method gets a entire set of parameters for this api, from this class.
	 * Once it determines the version of the OS/400 system it is calling, it will
	 * use the correct version of the API call.  it will fill the api parameters with data.
	 *
	 * @param obj OS400Object that contains data for the parameters
	 *
	 * @return ProgramParameter[] the entire set of parameters for the api call
	 *
	 * @throws NullPointerException if the <code>obj</code> parm is null.
	 *
	 * @see com.elratia.common.as400.busobj.OS400Object
	 * @see com.elratia.common.as400.access.WrappedAS400
	 *
	 */

	public ProgramParameter[] getParms(OS400Object obj) {

		ProgramParameter[] parms = null;
		// Version and release are joined into a decimal, so version 5 release 2 gives 5.2. A
		// release of 10 or more would give a lower number than release 2, for example 5.10 < 5.2.
		double relmod = new Double(osVersion + "." + osRelease).doubleValue();
		if (  relmod >= 5.2) {
			//Here we are going to go ahead and use v5r2 api
			parms = new ProgramParameter[7];
			parms[0] = new ProgramParameter(V5R2_RECEIVER_LENGTH);
			parms[1] = new ProgramParameter(bin4_.toBytes(V5R2_RECEIVER_LENGTH));
			parms[2] = getFormatParm();
			parms[3] = getObjectLibraryParm(obj);
			parms[4] = getObjectTypeParm(obj);
			parms[5] = getErrorParm();
			parms[6] = getASPParm(obj);

		} else {
			// we are pre V5R2
			parms = new ProgramParameter[6];
			parms[0] = new ProgramParameter(V5R1_RECEIVER_LENGTH);
			parms[1] = new ProgramParameter(bin4_.toBytes(V5R1_RECEIVER_LENGTH));
			parms[2] = getFormatParm();
			parms[3] = getObjectLibraryParm(obj);
			parms[4] = getObjectTypeParm(obj);
			parms[5] = getErrorParm();

		}

		return parms;
	}

	/**
	 * This method creates a ProgramParameter object for the output
	 * format parameter of the OBJD0400 system api.
	 *
	 * @return a ProgramParameter object for the output format
	 *
	 * @see com.elratia.common.as400.access.WrappedAS400
	 * @see com.ibm.as400.access.AS400Text
	 * @see com.ibm.as400.access.ProgramParameter
	 *
	 */
	private ProgramParameter getFormatParm() {
		AS400Text text8 = null;
		if (as400 instanceof WrappedAS400Secure) {
			text8 = new AS400Text(8, ccsid, (SecureAS400) as400);
		} else {
			text8 = new AS400Text(8, ccsid, (AS400) as400);
		}

		byte[] format = new byte[8];
		// Asks for format OBJD0400, whose layout is the one processDescription reads.
		text8.toBytes(OS400ObjectDescriptionParameters.OBJD0400, format, 0);
		return new ProgramParameter(format);
	}

	/**
	 * This method returns the correct ProgramParameter object for the
	 * qualified object name (object and library).
	 *
	 * @param obj OS400Object that contains data for the parameters
	 *
	 * @return ProgramParameter for the object name and object library
	 *
	 * @see com.elratia.common.as400.access.WrappedAS400
	 * @see com.ibm.as400.access.ProgramParameter
	 *
	 */
	private ProgramParameter getObjectLibraryParm(OS400Object obj) {
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure) {
			text10 = new AS400Text(10, ccsid, (SecureAS400) as400);
		} else {
			text10 = new AS400Text(10, ccsid, (AS400) as400);
		}

		// This is a 20-byte qualified name: the object in bytes 0-9 and the library in bytes
		// 10-19, each a 10-character field.
		byte[] objlib = new byte[20];
		text10.toBytes(obj.getObject(), objlib, 0);
		text10.toBytes(obj.getLibrary(), objlib, 10);
		return new ProgramParameter(objlib);
	}

	/**
	 * This method returns the correct ProgramParameter object for the
	 * object type.
	 *
	 * @param obj OS400Object that contains data for the parameters
	 *
	 * @return ProgramParameter for the object type
	 *
	 * @see com.elratia.common.as400.access.WrappedAS400
	 * @see com.ibm.as400.access.ProgramParameter
	 *
	 */
	private ProgramParameter getObjectTypeParm(OS400Object obj) {
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure) {
			text10 = new AS400Text(10, ccsid, (SecureAS400) as400);
		} else {
			text10 = new AS400Text(10, ccsid, (AS400) as400);
		}

		byte[] type = new byte[10];
		text10.toBytes(obj.getType(), type, 0);
		return new ProgramParameter(type);
	}

	/**
	 * This method returns the correct ProgramParameter object for the
	 * procedures returning error data objects.
	 *
	 * @return ProgramParameter for the the error data objects
	 *
	 * @see com.ibm.as400.access.ProgramParameter
	 *
	 */
	private ProgramParameter getErrorParm() {
		// The error code is a 4-byte zero, so errors come back as exceptions and as the program
		// call's message list, not in this parameter.
		return new ProgramParameter(bin4_.toBytes(0));
	}

	/**
	 * This method returns the ProgramParameter object for the ASP control
	 * format (ASP device name and search type).
	 *
	 * @param obj OS400Object that contains the ASP device
	 *
	 * @return ProgramParameter for the ASP control format
	 *
	 * @throws IllegalArgumentException if no ASP device is specified.
	 *
	 * @see com.ibm.as400.access.ProgramParameter
	 *
	 */
	private ProgramParameter getASPParm(OS400Object obj) {

		// This is the size of the ASP control block written into its first 4 bytes: a 4-byte
		// length, a 10-byte device and a 10-byte search type, so 4 + 10 + 10 = 24.
		int length = 24;
		final String SEARCH_TYPE_BLANKS = "";
		final String SEARCH_TYPE_ASP = "*ASP";
		final String SEARCH_TYPE_ASPGRP = "*ASPGRP";

		String aspDevice = obj.getAspDevice();
		if ((aspDevice == null) || (aspDevice.trim().length() == 0)) {
			throw new IllegalArgumentException(rbh.getText("asp_device_is_not_specified"));
		}

		logger.trace("Getting object from ASP Device: " + obj.getAspDevice());

		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure) {
			text10 = new AS400Text(10, ccsid, (SecureAS400) as400);
		} else {
			text10 = new AS400Text(10, ccsid, (AS400) as400);
		}

		byte[] aspCtlFmt =  new byte[24];
		BinaryConverter.intToByteArray(length, aspCtlFmt, 0);

		// Any value that starts with "*" matches here, so the "*SYSBAS" branch below is never
		// reached. Special values get a blank search type, and named devices get "*ASP".
		if (aspDevice.startsWith("*")) {
			text10.toBytes(aspDevice, aspCtlFmt, 4);
			text10.toBytes(SEARCH_TYPE_BLANKS, aspCtlFmt, 14);
		} else if (aspDevice.equals("*SYSBAS")) {
			text10.toBytes(aspDevice, aspCtlFmt, 4);
			text10.toBytes(SEARCH_TYPE_ASPGRP, aspCtlFmt, 14);
		} else {
			text10.toBytes(aspDevice, aspCtlFmt, 4);
			text10.toBytes(SEARCH_TYPE_ASP, aspCtlFmt, 14);
		}

		return new ProgramParameter(aspCtlFmt);

	}

}
