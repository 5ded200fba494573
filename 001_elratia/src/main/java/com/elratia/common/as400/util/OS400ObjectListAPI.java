package com.elratia.common.as400.util;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
import com.elratia.common.as400.busobj.QUSRJOBI_Job;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists OS/400 objects through the QGYOLOBJ open list API, using an instance
 * of WrappedAS400 that has already connected to an AS/400. The list is read
 * in segments with QGYGTLE and closed with QGYCLST.
 * 
 */
public class OS400ObjectListAPI {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ObjectListAPI.class);

	private final static Logger logger = LogManager.getLogger(OS400ObjectListAPI.class);

	/**
	 * Used for byte conversion.
	 */
	private final static AS400Bin4 bin4_ = new AS400Bin4();

	/**
	 * The WrappedAS400 that we're interested in.
	 */
	private WrappedAS400 as400;

	/**
	 * The CCSID of the connected WrappedAS400. We store this so we don't mess
	 * with the system every time we need to use it.
	 */
	private final int ccsid;

	public static final int SO_SELECT = 0;
	public static final int SO_OMIT = 1;
	public static final int FLD_ATTR = 202;
	public static final int FLD_TEXT = 203;
	public static final int FLD_ASP = 301;
	public static final int FLD_ASPDEV = 605;

	/**
	 * Constructs an OS400ObjectListAPI.
	 * 
	 * @param system
	 *            the system to run the object list API against.
	 */
	public OS400ObjectListAPI(WrappedAS400 system) {
		if (system == null) {
			throw new NullPointerException(rbh.getText("the_system_is_null"));
		}
		as400 = system;
		// The CCSID is read once here and reused for every CharConverter this instance creates.
		ccsid = as400.getCcsid();
	}

	/**
	 * Calls the object list API. The values are set in the filter.
	 * 
	 * @param filter
	 *            the OS400ObjectListFilter to get a filtered list of objects.
	 * @return an array of OS400Object objects that match our search criteria
	 *         and filters.
	 */
	public OS400Object[] runAPI(OS400ObjectListFilter filter) {
		if (filter == null) {
			throw new NullPointerException(rbh.getText("object_list_filter_is_null"));
		}

		// Only the case where library, object and type are all "*ALL" is rejected; any one of them
		// being specific is enough to narrow the list.
		if (filter.getLibrary().equals("*ALL") && filter.getObject().equals("*ALL")
				&& filter.getType().equals("*ALL")) {
			throw new IllegalArgumentException(rbh.getText("library_object_and_type_filter_value_cannot_all_be_all"));
		}

		OS400ObjectListParameters parmBuilder = new OS400ObjectListParameters(as400);
		ProgramParameter[] parms = parmBuilder.getParms(filter);
		boolean aspGroupWasSet = false;
		QUSRJOBI_Job currentJob = null;
		try {
			try {
				// The ASP group is switched only for an "*ASPGRP" filter that also includes
				// SYSBAS. The job's current settings are read first so they can be restored.
				if (filter.getASPFilterType().equals("*ASPGRP") && filter.isIncludeSysbas()) {
					// Switch to the filter's ASP group; the job's current group is restored afterwards.
					QUSRJOBI_API jobAPI = new QUSRJOBI_API(as400);
					currentJob = jobAPI.runAPI();

					CommandCall cc = null;
					// The secure and plain connections are cast to their own types, so the calls
					// run over the same kind of connection that was wrapped.
					if (as400 instanceof WrappedAS400Secure) {
						cc = new CommandCall((SecureAS400) as400);
					} else {
						cc = new CommandCall((AS400) as400);
					}
					String cmd = "SETASPGRP ASPGRP(" + filter.getASPFilterDevice() + ")";
					AbstractAS400Manager.runCommand(cmd, cc, as400);
					aspGroupWasSet = true;
				}
			} catch (Exception ex) {
				logger.debug("Error setting ASP Group.", ex);
			}

			// Returning inside try still runs the finally block, so the ASP group is put back
			// after the list has been read or has failed.
			return callQGYOLOBJ(parms);

		} catch (AS400Exception ex) {
			String errorText = rbh.getText("object_list_failed");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		} finally {
			// The group is reset only if it was actually changed and the prior job information was
			// read. If the job had no ASP group before, the group is set back to *NONE.
			if (aspGroupWasSet && currentJob != null) {
				// Now we need to put the ASP Group back.
				String aspGroup = currentJob.getAspGroup().length() > 0 ? currentJob.getAspGroup() : "*NONE";
				String cmd = "SETASPGRP ASPGRP(" + aspGroup + ")";
				try {
					CommandCall cc = null;
					if (as400 instanceof WrappedAS400Secure) {
						cc = new CommandCall((SecureAS400) as400);
					} else {
						cc = new CommandCall((AS400) as400);
					}
					AbstractAS400Manager.runCommand(cmd, cc, as400);
				} catch (Exception ex) {
					logger.debug("Error resetting ASP Group: " + cmd, ex);
				}
			}
		}
	}

	/**
	 * Calls the QGYOLOBJ API with the provided parameters to open the list,
	 * then reads the records with the QGYGTLE API in segments and closes the
	 * list.
	 * 
	 * @param parms
	 *            an array of ProgramParameters to call the Object List API.
	 * @return the objects in the list, or an empty array if there are none.
	 */
	private OS400Object[] callQGYOLOBJ(ProgramParameter[] parms) throws AS400Exception {
		// Run the program call.
		ArrayList<OS400Object> os400Objects = new ArrayList<OS400Object>();
		OS400Object[] objects = new OS400Object[0];
		ProgramCall pc = null;
		if (as400 instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) as400, "/QSYS.LIB/QGY.LIB/QGYOLOBJ.PGM", parms);
		} else {
			pc = new ProgramCall((AS400) as400, "/QSYS.LIB/QGY.LIB/QGYOLOBJ.PGM", parms);
		}

		boolean success = false;
		try {
			success = pc.run();
		} catch (Exception ex) {
			String errorText = rbh.getText("error_opening_object_list");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}

		if (!success) {
			// If the program call fails we'll dump it out to the system logger.
			logger.debug("QGYOLOBJ call failed.");
			AS400Message[] messages = pc.getMessageList();
			for (int i = 0; i < messages.length; i++) {
				logger.debug(" ** " + messages[i].getID() + " ** " + messages[i].getText());
			}
			// The system messages are kept in the exception so callers can see why the call
			// failed.
			throw new AS400Exception(messages);
		}

		// Parameter 2 holds the list information and parameter 0 holds the receiver. This depends
		// on the order OS400ObjectListParameters builds them in.
		OS400ObjectListInformation oli = getOpenListInfo(as400, parms[2].getOutputData(), parms[0].getOutputData());

		// An empty list is still closed so its request handle is released on the system.
		if (oli.getTotalRecords() < 1) {
			closeIt(as400, oli);
			return objects;
		}

		// We set up the first record and then call getNextListSegment to
		// read the records.
		oli.setFirstRecordNumber(1);
		oli.setRecordsReturned(0);

		do {
			oli = getNextListSegment(as400, oli);
			processList(as400, oli, os400Objects);
		} while (oli.getTotalRecords() >= oli.getFirstRecordNumber() + oli.getRecordsReturned());

		closeIt(as400, oli);

		objects = os400Objects.toArray(objects);

		return objects;
	}

	/**
	 * Errors while closing are only logged, so a close failure never hides the objects that were
	 * already read.
	 */
	private void closeIt(WrappedAS400 localAS400, OS400ObjectListInformation oli) {
		try {
			// Be nice and close the list.
			closeOpenList(localAS400, oli.getRequestHandle());
		} catch (Exception ex) {
			String errorText = rbh.getText("error_closing_the_object_list");
			logger.debug(errorText, ex);
		}
	}

	/**
	 * Takes the output from the response from the program call to the Object
	 * List API and formats it into a Java representation of an open file
	 * handle.
	 * 
	 * @param system
	 *            the system with the API calls.
	 * @param listInfo
	 *            the list information from the open list call.
	 * @param listData
	 *            the list data retrieved when the list was opened.
	 * @return a representation of the open list.
	 */
	private OS400ObjectListInformation getOpenListInfo(WrappedAS400 system, byte[] listInfo, byte[] listData) {
		if (listInfo == null) {
			throw new NullPointerException(rbh.getText("the_list_is_null"));
		}

		OS400ObjectListInformation oli = new OS400ObjectListInformation();

		CharConverter converter;
		try {
			if (system instanceof WrappedAS400Secure) {
				converter = new CharConverter(ccsid, (SecureAS400) system);
			} else {
				converter = new CharConverter(ccsid, (AS400) system);
			}

		} catch (Exception ex) {
			String errorText = rbh.getText("character_converter_error");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}

		// The list information layout is: total records at 0, records returned at 4, request
		// handle at 8 to 11, record length at 12, complete indicator at 16, a 13-byte date at 17,
		// list status at 30, length returned at 32 and first record number at 36.
		oli.setTotalRecords(BinaryConverter.byteArrayToInt(listInfo, 0));
		oli.setRecordsReturned(BinaryConverter.byteArrayToInt(listInfo, 4));

		byte[] requestHandle = new byte[4];
		System.arraycopy(listInfo, 8, requestHandle, 0, 4);
		oli.setRequestHandle(requestHandle);

		oli.setRecordLength(BinaryConverter.byteArrayToInt(listInfo, 12));
		oli.setInfoCompleteIndicator(converter.byteArrayToString(listInfo, 16, 1));
		oli.setDateReturned(converter.byteArrayToString(listInfo, 17, 13));
		oli.setListStatus(converter.byteArrayToString(listInfo, 30, 1));
		oli.setLengthReturned(BinaryConverter.byteArrayToInt(listInfo, 32));
		oli.setFirstRecordNumber(BinaryConverter.byteArrayToInt(listInfo, 36));
		oli.setListData(listData);

		return oli;
	}

	/**
	 * Process the records that were returned in the list data. Access and keep
	 * the records in the list.
	 * 
	 * @param system
	 *            the connected system we get our records from.
	 * @param oli
	 *            the current open list information to retrieve the records from
	 *            the list.
	 * @param objects
	 *            the list that each processed object is added to.
	 */

	private void processList(WrappedAS400 system, OS400ObjectListInformation oli, ArrayList<OS400Object> objects) {
		if (oli == null) {
			throw new NullPointerException(rbh.getText("open_list_information_is_null"));
		}

		int len = oli.getRecordLength();
		byte[] records = oli.getListData();
		byte[] record = new byte[len];

		for (int i = 0; i < oli.getRecordsReturned(); i++) {
			// The same buffer is reused for each record. This works because processRecord finishes
			// reading it before the next copy overwrites it. Record i starts at i * recordLength
			// in the receiver.
			System.arraycopy(records, i * len, record, 0, len);
			objects.add(processRecord(system, record));
		}
	}

	/**
	 * Process the data in the list and puts it into a Java object. This also
	 * converts the information from the Bytes to human-readable Strings in
	 * proprietary layouts.
	 * 
	 * @param system
	 *            the system whose CCSID is used for the character conversion.
	 * @param record
	 *            one list record as a byte array.
	 * @return an OS/400 Finder object with all of the fields set.
	 */
	private OS400Object processRecord(WrappedAS400 system, byte[] record) {
		// Process each returned list of fields. First we extract the basics,
		// including the number of fields and then we process each field one
		// segment at a time.

		CharConverter converter;
		try {
			if (system instanceof WrappedAS400Secure) {
				converter = new CharConverter(ccsid, (SecureAS400) system);
			} else {
				converter = new CharConverter(ccsid, (AS400) system);
			}
		} catch (Exception ex) {
			String errorText = rbh.getText("character_converted_error2");
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}

		// A record has a fixed layout: a 10-byte object name, a 10-byte library and a 10-byte
		// type. The field count is at offset 32 and the field entries start at offset 36.
		String object = converter.byteArrayToString(record, 0, 10).trim();
		String library = converter.byteArrayToString(record, 10, 10).trim();
		String type = converter.byteArrayToString(record, 20, 10).trim();
		int fieldCount = BinaryConverter.byteArrayToInt(record, 32);

		OS400Object finderObject = new OS400Object();
		finderObject.setLibrary(library);
		finderObject.setObject(object);
		finderObject.setType(type);

		int fieldOffset = 36;

		// Each entry starts with its total length at +0, the key at +4, the type at +8 and the
		// data length at +12. The data begins at +16.
		for (int i = 0; i < fieldCount; i++) {
			int fieldInfoLength = BinaryConverter.byteArrayToInt(record, fieldOffset);
			int fieldKey = BinaryConverter.byteArrayToInt(record, fieldOffset + 4);
			String fieldType = converter.byteArrayToString(record, fieldOffset + 8, 1).trim();
			int fieldLength = BinaryConverter.byteArrayToInt(record, fieldOffset + 12);
			if (fieldType.equals("B")) {
				// A binary field holds a 4-byte integer starting right after the 16-byte entry
				// header.
				int tempInt = BinaryConverter.byteArrayToInt(record, fieldOffset + 16);
				// this is an Integer field.
				setFinderObjectField(fieldKey, tempInt, finderObject);
			} else if (fieldType.equals("C")) {
				String tempString = converter.byteArrayToString(record, fieldOffset + 16, fieldLength).trim();
				setFinderObjectField(fieldKey, tempString, finderObject);
			}
			// The offset advances by the entry's full length from its header, not by the data
			// length, because each entry carries a 16-byte header before its data and may be
			// longer than both together.
			fieldOffset += fieldInfoLength;
		}
		return finderObject;
	}

	/**
	 * Sets a string field value in the Finder Object.
	 * 
	 * @param fieldKey
	 *            the field record number of the field we are working with.
	 * @param value
	 *            the value of the field.
	 * @param object
	 *            the OS400Object to set the field in.
	 */
	private void setFinderObjectField(int fieldKey, String value, OS400Object object) {
		switch (fieldKey) {
		case FLD_ATTR:
			object.setAttribute(value);
			break;
		case FLD_TEXT:
			object.setText(value);
			break;
		case FLD_ASPDEV:
			object.setAspDevice(value);
			break;
		// Unexpected character keys are logged and skipped, so the record still produces an
		// object.
		default:
			String errorText = rbh.getText("unknown_string_field") + fieldKey + " - " + value;
			logger.debug(errorText);
		}
	}

	/**
	 * Sets an Integer field value in the Finder Object.
	 * 
	 * @param fieldKey
	 *            the field record number of the field we are working with.
	 * @param value
	 *            the value of the field.
	 * @param object
	 *            the OS400Object to set the field in.
	 */
	private void setFinderObjectField(int fieldKey, int value, OS400Object object) {
		switch (fieldKey) {
		case FLD_ASP:
			object.setAsp(value);
			break;
		// Unexpected integer keys are logged and skipped as well. Only FLD_ASP is mapped to a
		// setter.
		default:
			String errorText = rbh.getText("unkown_integer_field") + " " + fieldKey + " - " + value;
			logger.debug(errorText);
		}
	}

	/**
	 * Gets the next segment of up to 100 records from the open list, starting
	 * after the records of the last segment.
	 * 
	 * @param system
	 *            the system to call to get the rest of the list.
	 * @param lastOLI
	 *            the last OS400ObjectListInformation in the list.
	 * @return an OS400ObjectListInformation object with more objects returned
	 *         from the list.
	 * @throws AS400Exception
	 *             if the QGYGTLE call fails.
	 */
	private OS400ObjectListInformation getNextListSegment(WrappedAS400 system, OS400ObjectListInformation lastOLI) throws AS400Exception {
		// Each segment asks for 100 records, so the receiver is sized at 100 times the record
		// length. For example, a 120-byte record gives 12000 bytes.
		int recordCnt = 100;
		int len = recordCnt * lastOLI.getRecordLength();
		// The next segment starts right after the last one. For example, first 101 with 100
		// returned gives 201.
		int nextRecord = lastOLI.getFirstRecordNumber() + lastOLI.getRecordsReturned();
		ProgramParameter[] parms = new ProgramParameter[7];

		parms[0] = new ProgramParameter(len);
		parms[1] = new ProgramParameter(bin4_.toBytes(len));
		parms[2] = new ProgramParameter(lastOLI.getRequestHandle());
		// This is an 80-byte output area for the list information, which getOpenListInfo reads up
		// to offset 39.
		parms[3] = new ProgramParameter(80);
		parms[4] = new ProgramParameter(bin4_.toBytes(recordCnt));
		parms[5] = new ProgramParameter(bin4_.toBytes(nextRecord));
		// A zero-length error code makes the API report failures as messages, so they show up
		// through run() returning false and the message list.
		parms[6] = new ProgramParameter(bin4_.toBytes(0));

		// Run the program call.
		ProgramCall pc = null;
		if (system instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) system, "/QSYS.LIB/QGY.LIB/QGYGTLE.PGM", parms);
		} else {
			pc = new ProgramCall((AS400) system, "/QSYS.LIB/QGY.LIB/QGYGTLE.PGM", parms);
		}

		boolean success = false;
		try {
			success = pc.run();
		} catch (Exception ex) {
			String errorText = rbh.getText("error_processing_object_list_segment");
			logger.debug(errorText);
			throw new RuntimeException(errorText, ex);
		}

		if (!success) {
			// If the program call fails we'll dump it out to the system logger.
			logger.debug("QGYGTLE call failed.");
			AS400Message[] messages = pc.getMessageList();
			for (int i = 0; i < messages.length; i++) {
				logger.debug(" ** " + messages[i].getID() + " ** " + messages[i].getText());
			}
			throw new AS400Exception(messages);
		}
		return getOpenListInfo(system, parms[3].getOutputData(), parms[0].getOutputData());
	}

	private void closeOpenList(WrappedAS400 system, byte[] handle) throws AS400Exception {
		ProgramParameter[] parms = new ProgramParameter[2];
		parms[0] = new ProgramParameter(handle);
		// A zero-length error code makes failures come back as messages instead of filling an
		// error structure.
		parms[1] = new ProgramParameter(bin4_.toBytes(0));

		// Run the program call.
		ProgramCall pc = null;
		if (system instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) system, "/QSYS.LIB/QGY.LIB/QGYCLST.PGM", parms);
		} else {
			pc = new ProgramCall((AS400) system, "/QSYS.LIB/QGY.LIB/QGYCLST.PGM", parms);
		}

		boolean success = false;
		try {
			success = pc.run();
		} catch (Exception ex) {
			String errorText = rbh.getText("error_closing_object_list");
			logger.debug(errorText);
			throw new RuntimeException(errorText, ex);
		}

		if (!success) {
			// If the program call fails we'll dump it out to the system logger.
			logger.debug("QGYCLST call failed.");
			AS400Message[] messages = pc.getMessageList();
			for (int i = 0; i < messages.length; i++) {
				logger.debug(" ** " + messages[i].getID() + " ** " + messages[i].getText());
			}
			throw new AS400Exception(messages);
		}
	}
}
