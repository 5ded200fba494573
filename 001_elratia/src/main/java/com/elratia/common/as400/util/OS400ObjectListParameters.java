/*
 * Builds the positional ProgramParameter lists for the object-list program that
 * getASPControlParm's comment names QGYOLOBJ, taking the values from an OS400ObjectListFilter. The
 * constructor keeps the system and its CCSID, and reads the OS version and release into verRel.
 * getParms then chooses a 12-entry list below 5.2 or a 15-entry list otherwise, calling one
 * private builder for each position. Each builder returns a new ProgramParameter. Text is
 * converted by AS400Text in the stored CCSID and blank padded to a fixed width, and binary fields
 * are 4-byte big-endian integers written by AS400Bin4 or BinaryConverter.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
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
 * Every builder reads as400 and ccsid, so both must be set before getParms runs; the constructor
 * sets them or throws.
 */
public class OS400ObjectListParameters {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ObjectListParameters.class);
	private static final Logger logger = LogManager.getLogger(OS400ObjectListParameters.class);
	
	/**
	 * One converter is shared by all instances; each toBytes call returns a new 4-byte big-endian
	 * array.
	 */
	private static final AS400Bin4 bin4_ = new AS400Bin4();

	private WrappedAS400 as400;
	/**
	 * Read once from the system and used for every text conversion in this class.
	 */
	private final int ccsid;
	/**
	 * Stays 0 when the version lookup fails, and that sends getParms down the pre-V5R2 branch.
	 */
	double verRel = 0;  // System version/release, e.g. 5.2

	public OS400ObjectListParameters(WrappedAS400 system) {

		if (system == null) {
			throw new NullPointerException(rbh.getText("the_system_is_null")); //$NON-NLS-1$
		}
		as400 = system;
		ccsid = as400.getCcsid();

		// Version and release are joined into a decimal string and parsed, e.g. version 5 release
		// 4 gives "5.4" and then 5.4. The two branches differ only in the cast applied to the same
		// object.
		try {
			if (system instanceof WrappedAS400Secure){
				int osVersion = ((SecureAS400)system).getVersion();				
				int osRelease = ((SecureAS400)system).getRelease();
				verRel = new Double(osVersion + "." + osRelease);
			}
			else {
				int osVersion = ((AS400)system).getVersion();				
				int osRelease = ((AS400)system).getRelease();
				verRel = new Double(osVersion + "." + osRelease);
			}
		} catch (Exception ex) {
			// Any failure, including a failed cast, is only logged at debug level, so construction
			// still succeeds with verRel left at 0.
			logger.debug("Error getting system Version/Release.", ex); //$NON-NLS-1$
		}
	}

	/**
	 * Each array index is the position of that parameter in the call. A null filter fails with
	 * NullPointerException at its first use, in getObjectLibraryParm.
	 */
	public ProgramParameter[] getParms(OS400ObjectListFilter filter) {

		// One record of 120 bytes is asked for, so the receiver is 1 * 120 = 120 bytes, and
		// parms[1] carries that length.
		int recordCount = 1;
		int len = recordCount * 120;
		ProgramParameter[] parms = null;
		// With verRel at 0 (lookup failed) or e.g. 5.1, the 12-entry list is used; 5.2 and above
		// get 15 entries.
		if (verRel < 5.2) {
			logger.trace("Loading pre-V5R2 parameter list..."); //$NON-NLS-1$
			// The keys go out twice, as a count in parms[9] and as 4-byte integers in parms[10].
			// Both are built from this one array, so they cannot disagree.
			int [] fieldKeys = {202, 203, 301};

			parms = new ProgramParameter[12];
			// ProgramParameter(int) makes an output buffer of that many bytes; index 2 is a second
			// output of 80 bytes.
			parms[0] = new ProgramParameter(len);
			parms[1] = new ProgramParameter(bin4_.toBytes(len));
			parms[2] = new ProgramParameter(80);
			parms[3] = this.getRecordCountParm();
			parms[4] = this.getSortParm();
			parms[5] = this.getObjectLibraryParm(filter);
			parms[6] = this.getObjectTypeParm(filter);
			parms[7] = this.getAuthorityControlParm(filter.getLibAutList(), filter.getObjAutList());
			parms[8] = this.getSelectionControlParm();
			parms[9] = this.getFieldsCountParm(fieldKeys);
			parms[10] = this.getFieldsParm(fieldKeys);
			parms[11] = this.getErrorParm();
		}
		else {
			logger.trace("Loading V5R2 parameter list..."); //$NON-NLS-1$
			// The first twelve entries match the older list, and key 605 is added to the field
			// list.
			int [] fieldKeys = {202, 203, 301, 605};
			parms = new ProgramParameter[15];
			parms[0] = new ProgramParameter(len);
			parms[1] = new ProgramParameter(bin4_.toBytes(len));
			parms[2] = new ProgramParameter(80);
			parms[3] = this.getRecordCountParm();
			parms[4] = this.getSortParm();
			parms[5] = this.getObjectLibraryParm(filter);
			parms[6] = this.getObjectTypeParm(filter);
			parms[7] = this.getAuthorityControlParm(filter.getLibAutList(), filter.getObjAutList());
			parms[8] = this.getSelectionControlParm();
			parms[9] = this.getFieldsCountParm(fieldKeys);
			parms[10] = this.getFieldsParm(fieldKeys);
			parms[11] = this.getErrorParm();
			//New Parms for 5.2
			parms[12] = this.getJobIDInfoParm();
			parms[13] = this.getFormatOfJobIDInfoParm();
			parms[14] = this.getASPControlParm(filter);
		}

		return parms;
	}

	// Input: The number of records to retrieve.  When returning to the caller
	// this parm will be updated to be the number of records returned.
	private ProgramParameter getRecordCountParm() {

		// Goes out as the 4-byte big-endian value -1.
		return new ProgramParameter(bin4_.toBytes(-1));
	}



	// Input: sort information
	private ProgramParameter getSortParm() {

		byte[] sortInfo = null;
		// The sort parameter is just a 4-byte zero; the null set on the line above is replaced at
		// once.
		sortInfo = bin4_.toBytes(0);

		return new ProgramParameter(sortInfo);
	}



	// Input: object name followed by library name
	private ProgramParameter getObjectLibraryParm(OS400ObjectListFilter filter) {

		// The cast follows the runtime class of as400; every builder that converts text repeats
		// this choice.
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);

		// The 20 bytes hold the object name in 0-9 and the library name in 10-19, each blank
		// padded by AS400Text to 10.
		byte[] objlib = new byte[20];
		text10.toBytes(filter.getObject(), objlib , 0);
		text10.toBytes(filter.getLibrary(), objlib , 10);
		return new ProgramParameter(objlib);
	}



	// Input: object type
	private ProgramParameter getObjectTypeParm(OS400ObjectListFilter filter) {

		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);

		// A single 10-byte text field filled from filter.getType().
		byte[] type = new byte[10];
		text10.toBytes(filter.getType(), type , 0);
		return new ProgramParameter(type);
	}

	// Input: Auth control
	private ProgramParameter getAuthorityControlParm(String[] libAutList, String[] objAutList) {

		// Fixed header of binary fields, followed by the object and library authority lists
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);

		// The header is seven 4-byte integers at offsets 0 to 24, which is why it is 28 bytes
		// long.
		int fixedLen = 28;  // Length of the fixed header
		int callLevel = 0; // Remains 0 in this scenario
		int objAuthOffset = fixedLen; // Object authorities start right after the fixed header
		int objAuthCount = objAutList.length; // Send the AS400 Object Authority List Array length
		// Object entries take 10 bytes each, so the library entries start right after them.
		int libAuthOffset = fixedLen + (10 * objAuthCount); // Add in the Object Authority List Array (if any)
		int libAuthCount = libAutList.length; // Send the AS400 Library Authority List Array length
		int reserved = 0;
		// Example with 2 object and 1 library authorities: length = 28 + 20 + 10 = 58,
		// objAuthOffset = 28, libAuthOffset = 48. Two empty lists give 28 with both offsets at 28,
		// and a null list fails with NullPointerException on .length.
		int length = fixedLen + (10 * objAuthCount) + (libAuthCount * 10); // Full size of everything

		byte[] parmArray = new byte[length];
		BinaryConverter.intToByteArray(length, parmArray, 0);
		BinaryConverter.intToByteArray(callLevel, parmArray, 4);
		BinaryConverter.intToByteArray(objAuthOffset, parmArray, 8);
		BinaryConverter.intToByteArray(objAuthCount, parmArray, 12);
		BinaryConverter.intToByteArray(libAuthOffset, parmArray, 16);
		BinaryConverter.intToByteArray(libAuthCount, parmArray, 20);
		BinaryConverter.intToByteArray(reserved, parmArray, 24);

		// Entry i lands at objAuthOffset + 10 * i, e.g. 28 and 38 for two entries.
		for (int i=0; i<objAutList.length; i++) {
			int objOffset = objAuthOffset + (i * 10);
			logger.debug("Object authority list item #" + (i+1) + ": " + objAutList[i]); //$NON-NLS-1$ //$NON-NLS-2$
			text10.toBytes(objAutList[i], parmArray, objOffset);
		}

		// Library entry i lands at libAuthOffset + 10 * i, e.g. 48 in the example above.
		for (int i=0; i<libAutList.length; i++) {
			int libOffset = libAuthOffset + (i * 10);
			logger.debug("Library authority list item #" + (i+1) + ": " + libAutList[i]); //$NON-NLS-1$  //$NON-NLS-2$
			text10.toBytes(libAutList[i], parmArray, libOffset);
		}

		return new ProgramParameter(parmArray);
	}

	// SELECTION CONTROL is an AS/400 variable length field with a Binary length field first of the full size
	private ProgramParameter getSelectionControlParm() {

		AS400Text text1 = null;
		if (as400 instanceof WrappedAS400Secure)
			text1 = new AS400Text(1, ccsid, (SecureAS400)as400);
		else
			text1 = new AS400Text(1, ccsid, (AS400)as400);

		// Five 4-byte integers fill bytes 0-19 and the one-character status sits at 20, giving 21
		// bytes. length, statusOffset and the array size must change together.
		int length = 21; // Full length of the array
		int select_omit = 1;
		int statusOffset = 20; // Offset of the status value
		int statusCount = 1;
		int reserved = 0;
		String status = "A";

		byte[] parmArray = new byte[21];
		BinaryConverter.intToByteArray(length, parmArray, 0);
		BinaryConverter.intToByteArray(select_omit, parmArray, 4);
		BinaryConverter.intToByteArray(statusOffset, parmArray, 8);
		BinaryConverter.intToByteArray(statusCount, parmArray, 12);
		BinaryConverter.intToByteArray(reserved, parmArray, 16);
		// "A" is converted in the system CCSID to the single byte at offset 20.
		text1.toBytes(status, parmArray, 20);

		return new ProgramParameter(parmArray);
	}

	/**
	 * The count as a 4-byte integer; it must match the number of entries getFieldsParm writes.
	 */
	private ProgramParameter getFieldsCountParm(int[] fields) {
		return new ProgramParameter(bin4_.toBytes(fields.length));
	}

	private ProgramParameter getFieldsParm(int[] fields) {

		// Each key takes 4 bytes, e.g. four keys give 16 bytes at offsets 0, 4, 8 and 12. An empty
		// array gives a zero-length parameter.
		byte[] fldArray = new byte[4 * fields.length];
		int offset = 0;

		for (int i = 0; i < fields.length; i++) {
			BinaryConverter.intToByteArray(fields[i], fldArray, offset);
			offset += 4;
		}

		return new ProgramParameter(fldArray);
	}

	private ProgramParameter getErrorParm() {

		// A single 4-byte zero.
		return new ProgramParameter(bin4_.toBytes(0));

	}

	private ProgramParameter getJobIDInfoParm() {

		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);

		byte[] jobID = new byte[10];
		// "*" padded with blanks to 10 bytes.
		text10.toBytes("*", jobID , 0);

		return new ProgramParameter(jobID);
	}

	private ProgramParameter getFormatOfJobIDInfoParm() {

		AS400Text text8 = null;
		if (as400 instanceof WrappedAS400Secure)
			text8 = new AS400Text(8, ccsid, (SecureAS400)as400);
		else
			text8 = new AS400Text(8, ccsid, (AS400)as400);

		byte[] jobIDFormat = new byte[8];
		// Exactly eight characters, so the value fills the 8-byte field with no padding.
		text8.toBytes("JIDF0000", jobIDFormat , 0);

		return new ProgramParameter(jobIDFormat);
	}

	// Input: asp device for QGYOLOBJ to restrict by ASP number or name
	private ProgramParameter getASPControlParm(OS400ObjectListFilter filter) {

		// A null ASP type fails with NullPointerException at the equals test below.
		String aspType = filter.getASPFilterType();
		String aspDevice = filter.getASPFilterDevice();
		boolean incSYSBAS = filter.isIncludeSysbas();
		logger.trace("Setting ASP Control Parameter: " + aspDevice + "/" + aspType + "/" + incSYSBAS);
		
		// For *ASPGRP with the system ASP included, the type is blanked and the device becomes
		// "*". So *ASPGRP/true sends device "*" and ten blanks for the type, while *ASPGRP/false
		// sends the filter's values unchanged.
		if (aspType.equals("*ASPGRP") && incSYSBAS) {
			logger.trace("Overriding QGYOLOBJ ASP control parameter.");
			aspType = "";
			aspDevice = "*";
		} 

		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);

		// The 24 bytes hold the length as a 4-byte integer at 0, the device name at 4-13 and the
		// type at 14-23.
		int length = 24;
		byte[] aspControl = new byte[length];
		BinaryConverter.intToByteArray(length, aspControl, 0);
		text10.toBytes(aspDevice, aspControl , 4);
		text10.toBytes(aspType, aspControl , 14);

		return new ProgramParameter(aspControl);
	}

}
