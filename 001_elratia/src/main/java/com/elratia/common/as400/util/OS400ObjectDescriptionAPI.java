package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectDescription;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class uses the QUSROBJD API to gather Information on an OS/400
 * object such as an *ALRTBL
 *
 */
public class OS400ObjectDescriptionAPI {

	private final static Logger logger = LogManager.getLogger(OS400ObjectDescriptionAPI.class);
	private static ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(OS400ObjectDescriptionAPI.class);
	/**
	 * The wrapper is cast straight to SecureAS400 or AS400 below, so it has to be an instance of
	 * the cast type.
	 */
	private WrappedAS400 as400;
	private final int ccsid;

	/**
	 * Class Constructor(s)
	 *
	 * Creates an instance of <code>OS400ObjectDescriptionAPI</code> using the
	 * default system.
	 *
	 * @param system -   Holds the as400 system to be queried.
	 *
	 * @throws NullPointerException - If <code>system</code> is null.
	 *
	 */
	public OS400ObjectDescriptionAPI(WrappedAS400 system) {
		if (system == null) {
			throw new NullPointerException(
				rbh.getText("the_system_is_null"));
		}
		as400 = system;
		// The CCSID is read once here and used for every text conversion of the receiver.
		ccsid = as400.getCcsid();

	}

	/**
	 * Use the properties of the OS400Object object as the input parameters.
	 * Populate the resulting OS400ObjectDescription object, and return
	 * it to the caller.
	 *
	 * @param obj - object to gather information on.
	 *
	 * @throws NullPointerException - If <code>obj</code> is null.
	 *
	 * @return obj - the full object description
	 *
	 */
	public OS400ObjectDescription runAPI(OS400Object obj) {
		if (obj == null) {
			throw new NullPointerException(
				rbh.getText("object_list_filter_is_null"));
		}
		// A new parameter builder is made on each call, so each call reads the system version and
		// release again.
		OS400ObjectDescriptionParameters parmBuilder =
			new OS400ObjectDescriptionParameters(as400);

		ProgramParameter[] parms = parmBuilder.getParms(obj);

		try {
			return callQUSROBJD(parms);
		} catch (AS400Exception ex) {
			// Any AS400Exception is turned into an unchecked exception, and its text carries the
			// message ID in parentheses ahead of the message text.
			String errorText =
				"(" + ex.getAS400Message().getID() + ") "
					+ ex.getAS400Message().getText();
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}
	}

	/**
	 * This method calls the API <b>QUSROBJD</b> with the given parameters
	 * to gather information on the object.
	 *
	 * @param parms PrameterList which has values for the call.
	 *
	 * @return the object description built from the results of the API call.
	 *
	 */
	private OS400ObjectDescription callQUSROBJD(ProgramParameter[] parms)
		throws AS400Exception {

		ProgramCall pc = null;
		// The secure wrapper is checked first because the program call needs the SecureAS400 cast
		// to keep the secure connection.
		if (as400 instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) as400, "/QSYS.LIB/QUSROBJD.PGM", parms);
		} else {
			pc = new ProgramCall((AS400) as400, "/QSYS.LIB/QUSROBJD.PGM", parms);
		}

		boolean success = false;
		try {
			success = pc.run();
		} catch (Exception ex) {
			String errorText = rbh.getText("error_retrieving_object_description");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}

		// On a false return the system messages are logged and rethrown together as one
		// AS400Exception. runAPI turns this into a RuntimeException, which uses only the first
		// message's ID and text.
		if (!success) {
			logger.debug("QUSROBJD call failed.");

			AS400Message[] messages = pc.getMessageList();
			for (int i=0; i < messages.length; i++) {
				logger.debug(" ** " + messages[i].getID() + " ** " + messages[i].getText());
			}

			throw new AS400Exception(messages);
		}

		// Parameter 0 is the receiver variable, and its output length is the receiver length asked
		// for in getParms: 572 or 598 bytes.
		byte[] apiData = parms[0].getOutputData();

		return processDescription(as400, apiData);
	}

	/**
	 * This method will take the byte array response structure for the QUSROBJD
	 * call and load it into an OS400ObjectDescription object.
	 *
	 * @param system
	 * @param data
	 *
	 * @return the populated OS400ObjectDescription object.
	 *
	 */
	private OS400ObjectDescription processDescription(WrappedAS400 system,
													 byte[] data) {
		OS400ObjectDescription fullObject = new OS400ObjectDescription();
		CharConverter converter = null;

		try {
			// The check is done on the field, not on the system parameter. Both are the same
			// object in this class.
			if (as400 instanceof WrappedAS400Secure) {
				converter = new CharConverter(ccsid, (SecureAS400) system);
			} else {
				converter = new CharConverter(ccsid, (AS400) system);
			}
		} catch (Exception ex) {
			String errorText = rbh.getText("character_converter_error");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}

		String wrkStr;
		// The offsets are fixed byte positions in the receiver. Text fields are converted with the
		// system CCSID and trimmed of padding, and 4-byte fields are read as big-endian binary
		// integers.
		wrkStr = converter.byteArrayToString(data, 8, 10).trim();
		fullObject.setObject(wrkStr);

		wrkStr = converter.byteArrayToString(data, 18, 10).trim();
		fullObject.setLibrary(wrkStr);

		wrkStr = converter.byteArrayToString(data, 28, 10).trim();
		fullObject.setType(wrkStr);

		int wrkInt = BinaryConverter.byteArrayToInt(data, 48);
		fullObject.setAsp(wrkInt);

		wrkStr = converter.byteArrayToString(data, 52, 10).trim();
		fullObject.setOwner(wrkStr);

		wrkStr = converter.byteArrayToString(data, 64, 13).trim();
		fullObject.setCreateDate(wrkStr);

		wrkStr = converter.byteArrayToString(data, 77, 13).trim();
		fullObject.setChangeDate(wrkStr);

		wrkStr = converter.byteArrayToString(data, 90, 10).trim();
		fullObject.setAttribute(wrkStr);

		wrkStr = converter.byteArrayToString(data, 100, 50).trim();
		fullObject.setText(wrkStr);

		wrkStr = converter.byteArrayToString(data, 193, 13).trim();
		fullObject.setSaveDate(wrkStr);

		wrkStr = converter.byteArrayToString(data, 206, 13).trim();
		fullObject.setRestoreDate(wrkStr);

		wrkStr = converter.byteArrayToString(data, 219, 10).trim();
		fullObject.setCreatedByUser(wrkStr);

		wrkStr = converter.byteArrayToString(data, 229, 8).trim();
		fullObject.setCreatedOnSystem(wrkStr);

		// This is a 7-byte field at 460, so byte 467 is skipped before the binary field at 468.
		wrkStr = converter.byteArrayToString(data, 460, 7).trim();
		fullObject.setLastUsedDate(wrkStr);

		wrkInt = BinaryConverter.byteArrayToInt(data, 468);
		fullObject.setDaysUsed(wrkInt);

		wrkInt = BinaryConverter.byteArrayToInt(data, 472);
		fullObject.setSizeUnits(wrkInt);

		wrkInt = BinaryConverter.byteArrayToInt(data, 476);
		fullObject.setSizeMultiplier(wrkInt);

		wrkStr = converter.byteArrayToString(data, 493, 1).trim();
		// Only the single character "1" counts as overflowed. A blank or any other value means
		// false.
		boolean overflowed = wrkStr.equals("1");
		fullObject.setAspOverflowed(overflowed);

		wrkInt = BinaryConverter.byteArrayToInt(data, 564);
		fullObject.setSaveSizeUnits(wrkInt);

		wrkInt = BinaryConverter.byteArrayToInt(data, 568);
		fullObject.setSaveSizeMultiplier(wrkInt);

		//This section is for the V5R2 fields
		if (data.length <= OS400ObjectDescriptionParameters.V5R1_RECEIVER_LENGTH) {
			// we received a v5r1 receiver, so default the v5r2 fields to empty
			fullObject.setLibraryASP(0);
			fullObject.setAspDevice("");
			fullObject.setLibraryASPDevice("");
		} else {
			wrkInt = BinaryConverter.byteArrayToInt(data, 572);
			fullObject.setLibraryASP(wrkInt);

			wrkStr = converter.byteArrayToString(data, 576, 10).trim();
			fullObject.setAspDevice(wrkStr);

			wrkStr = converter.byteArrayToString(data, 586, 10).trim();
			fullObject.setLibraryASPDevice(wrkStr);
		}

		return fullObject;
	}
}
