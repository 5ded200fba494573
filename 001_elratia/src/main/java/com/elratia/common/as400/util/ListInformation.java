/*
 * Decodes the fixed-layout list information block returned by a list API call into typed fields,
 * and keeps the accompanying list data bytes beside it. setList is the one method that fills every
 * field from the raw bytes; most setters are private, so apart from recordsReturned and
 * firstRecordNumber the values come only from that parse. Character fields are converted with a
 * CharConverter built on each call from the system's CCSID.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class consolidating verification of list information and data parameters as returned from a list API program call.
 *
 */
public class ListInformation {

	private static final Logger logger = LogManager.getLogger(ListInformation.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ListInformation.class);

	public static final String MISSING_SYSTEM = rbh.getText("the_system_is_null");
	public static final String NULL_LIST = rbh.getText("the_list_info_is_null");
	public static final String CHAR_CONV_ERROR = rbh.getText("character_converter_error");

	private int totalRecords;
	private int recordsReturned;
	private byte[] requestHandle;
	private int recordLength;
	private int lengthReturned;
	private int firstRecordNumber;
	private String infoCompleteIndicator;
	private String listStatus;
	private String dateReturned;
	private byte[] listData;

	/**
	 * A variable indicating the total amount of records that exist in the list of information.
	 */
	public int getTotalRecords() {
		return totalRecords;
	}
	private void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getRecordsReturned() {
		return recordsReturned;
	}
	public void setRecordsReturned(int recordsReturned) {
		this.recordsReturned = recordsReturned;
	}

	public byte[] getRequestHandle() {
		return requestHandle;
	}
	private void setRequestHandle(byte[] requestHandle) {
		this.requestHandle = requestHandle;
	}

	/**
	 * Length of an individual record as returned from the server
	 */
	public int getRecordLength() {
		return recordLength;
	}
	private void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getLengthReturned() {
		return lengthReturned;
	}
	private void setLengthReturned(int lengthReturned) {
		this.lengthReturned = lengthReturned;
	}

	public int getFirstRecordNumber() {
		return firstRecordNumber;
	}
	public void setFirstRecordNumber(int firstRecordNumber) {
		this.firstRecordNumber = firstRecordNumber;
	}

	public String getInfoCompleteIndicator() {
		return infoCompleteIndicator;
	}
	private void setInfoCompleteIndicator(String infoCompleteIndicator) {
		this.infoCompleteIndicator = infoCompleteIndicator;
	}

	public String getListStatus() {
		return listStatus;
	}
	private void setListStatus(String listStatus) {
		this.listStatus = listStatus;
	}

	public String getDateReturned() {
		return dateReturned;
	}
	private void setDateReturned(String dateReturned) {
		this.dateReturned = dateReturned;
	}

	public byte[] getListData() {
		return listData;
	}

	private void setListData(byte[] listData) {
		this.listData = listData;
	}

	/**
	 * listInfo must hold at least 40 bytes, since the last integer is read at offset 36. A null
	 * system or listInfo throws NullPointerException with a resource-bundle message, while
	 * listData is stored as given without a check.
	 */
	public void setList(WrappedAS400 system, byte[] listInfo, byte[] listData) {

		if(system == null) {
			throw new NullPointerException(MISSING_SYSTEM);
		}

		if(listInfo == null) {
			throw new NullPointerException(NULL_LIST);
		}

		CharConverter con;
		try {
			// The converter is built against the secure or plain system type depending on the
			// wrapper's class; any failure is logged with its cause at debug level and rethrown as
			// a RuntimeException carrying only the bundle text.
			if(system instanceof WrappedAS400Secure) {
				con = new CharConverter(system.getCcsid(), (SecureAS400) system);
			}
			else {
				con = new CharConverter(system.getCcsid(), (AS400) system);
			}
		} catch (Exception ex) {
			logger.debug(CHAR_CONV_ERROR, ex);
			throw new RuntimeException(CHAR_CONV_ERROR);
		}

		setTotalRecords(BinaryConverter.byteArrayToInt(listInfo, 0));
		setRecordsReturned(BinaryConverter.byteArrayToInt(listInfo, 4));

		// The four-byte request handle is copied out, so the stored handle does not share the
		// caller's listInfo array.
		byte[] rqHandle = new byte[4];
		System.arraycopy(listInfo, 8, rqHandle, 0, 4);
		setRequestHandle(rqHandle);

		setRecordLength(BinaryConverter.byteArrayToInt(listInfo, 12));
		// Character fields sit at fixed offsets: one byte at 16, thirteen bytes from 17 through 29
		// and one byte at 30; byte 31 is not read before the integer at 32.
		setInfoCompleteIndicator(con.byteArrayToString(listInfo, 16, 1));
		setDateReturned(con.byteArrayToString(listInfo, 17, 13));
		setListStatus(con.byteArrayToString(listInfo, 30, 1));
		setLengthReturned(BinaryConverter.byteArrayToInt(listInfo, 32));
		setFirstRecordNumber(BinaryConverter.byteArrayToInt(listInfo, 36));

		setListData(listData);
	}
}
