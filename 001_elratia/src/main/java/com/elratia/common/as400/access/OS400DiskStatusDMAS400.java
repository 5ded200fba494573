/*
 * Gathers disk unit statistics from an IBM i system by opening the same auxiliary storage pool
 * list twice, about three seconds apart, over one pooled connection, and turning the counter
 * differences into rates and percentages. getDiskStatus borrows the connection, runs both
 * open-list calls, then passes each list handle to readList for its records. processList pairs the
 * records of the two snapshots by position and hands each pair to getFormat300. Both list handles
 * are then closed, and the finally block returns the connection to the pool on every path.
 * Per-second rates use the wall-clock gap measured between the two calls.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.ASPListFilter;
import com.elratia.common.as400.busobj.OS400DiskStatus;
import com.elratia.common.as400.dm.OS400DiskStatusDM;
import com.elratia.common.as400.util.ASPListParameters;
import com.elratia.common.as400.util.ListInformation;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400DiskStatusDMAS400 extends AbstractAS400Manager implements OS400DiskStatusDM {
	/**
	 * Supplies the localized message text used in every RuntimeException thrown here.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400DiskStatusDMAS400.class.getName());
	private static Logger logger = LogManager.getLogger(OS400DiskStatusDMAS400.class);

	/**
	 * IFS path of the QYASPOL open-list API, which is called twice to take the two snapshots.
	 */
	private static final String PGM = "/QSYS.LIB/QGY.LIB/QYASPOL.PGM"; //$NON-NLS-1$
	/**
	 * QGYGTLE fetches records from a list opened by PGM, and QGYCLST below releases the list's
	 * request handle.
	 */
	private static final String READ_LIST_PGM = "/QSYS.LIB/QGY.LIB/QGYGTLE.PGM"; //$NON-NLS-1$
	private static final String CLOSE_PGM = "/QSYS.LIB/QGY.LIB/QGYCLST.PGM"; //$NON-NLS-1$

	/**
	 * Encodes ints as 4-byte binary parameter values for the list APIs.
	 */
	private static final AS400Bin4 bin4_ = new AS400Bin4();

	/**
	 * The pool name goes to the superclass, which supplies borrowConnection and releaseConnection.
	 */
	public OS400DiskStatusDMAS400(String nameOfPool, String managerName) {
		super(nameOfPool);

		// The manager name is only checked for null.
		ValidationHelper.checkForNull("Manager Name", managerName);

		setName(managerName);
	}

	public OS400DiskStatus[] getDiskStatus(UserIdentity identity) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		ProgramParameter[] parms1 = null;
		ProgramParameter[] parms2 = null;
		OS400DiskStatus[] list = null;

		try {
			as400 = borrowConnection();

			ASPListFilter filter = new ASPListFilter();
			filter.setAspNumber(-1);

			ASPListParameters parmBuilder = new ASPListParameters(as400);
			// Two separate parameter arrays are needed because each ProgramCall writes its output
			// into its own parameters. Sharing one array would let the second call overwrite the
			// first snapshot. Both use the same filter and format, so both snapshots describe the
			// same units.
			parms1 = parmBuilder.getParms(filter, "YASP0300"); //$NON-NLS-1$
			parms2 = parmBuilder.getParms(filter, "YASP0300"); //$NON-NLS-1$

			ProgramCall pc = null;

			if (as400 instanceof WrappedAS400Secure)
				pc = new ProgramCall((SecureAS400) as400, PGM, parms1);
			else
				pc = new ProgramCall((AS400) as400, PGM, parms1);

			// A failed call is turned into an AS400Exception. The outer catch rewraps it as a
			// RuntimeException that carries only the message text, not the cause.
			if (!pc.run()) {
				// Get error messages
				throw new AS400Exception(pc.getMessageList());
			}

			// time1 is taken after the first call returns, so the measured gap covers the sleep
			// plus the second call.
			long time1 = System.currentTimeMillis();

			try {
				// The pause lets the disk counters advance between snapshots. If the sleep is
				// interrupted it is silently cut short, and the real gap still flows into
				// durationSeconds.
				Thread.sleep(3000);
			} catch (InterruptedException ignore) {
			}

			ProgramCall pc2 = null;

			if (as400 instanceof WrappedAS400Secure)
				pc2 = new ProgramCall((SecureAS400) as400, PGM, parms2);
			else
				pc2 = new ProgramCall((AS400) as400, PGM, parms2);

			if (!pc2.run()) {
				// Get error messages
				throw new AS400Exception(pc2.getMessageList());
			}

			long time2 = System.currentTimeMillis();

			ListInformation oli1 = new ListInformation();
			ListInformation oli2 = new ListInformation();
			// Element 2 holds the list information and element 0 the receiver, which is how
			// ListInformation learns the record count, record length and request handle.
			oli1.setList(as400, parms1[2].getOutputData(), parms1[0].getOutputData());
			oli2.setList(as400, parms2[2].getOutputData(), parms2[0].getOutputData());

			// If either snapshot reports zero records, list stays null and the method returns
			// null.
			if (oli1.getTotalRecords() > 0 && oli2.getTotalRecords() > 0) {
				try {
					// At most 255 records are fetched from each list, so units beyond that are not
					// reported.
					oli1 = readList(oli1, 255, as400);
					oli2 = readList(oli2, 255, as400);
					list = processList(oli1, time1, oli2, time2, as400);
				} catch (Exception ex) {
					// This exception is itself caught by the outer catch and wrapped again under
					// the opening-list message.
					throw new RuntimeException(rbh.getText("error_processing_disk_unit_list"), ex); //$NON-NLS-1$
				}
			}
			// Closing happens only when nothing above threw; on an exception the handles are not
			// closed here.
			closeList(oli1, as400);
			closeList(oli2, as400);
		} catch (Exception ex) {
			throw new RuntimeException(rbh.getText("error_opening_object_list") + ex.toString()); //$NON-NLS-1$
		}
		// Release wrapped as400 back to the pool
		finally {
			releaseConnection(as400);
		}
		return list;
	}

	/**
	 * Records are matched by index, so both lists must return units in the same order. The second
	 * list must hold at least as many records as the first, or arraycopy throws.
	 */
	private OS400DiskStatus[] processList(ListInformation oli1, long time1, ListInformation oli2, long time2,
			WrappedAS400 as400) {
		Vector<OS400DiskStatus> v = new Vector<OS400DiskStatus>();

		// The first list's record length is used to slice both buffers, since both lists use the
		// same format.
		int len = oli1.getRecordLength();
		byte[] records1 = oli1.getListData();
		byte[] records2 = oli2.getListData();
		byte[] record1 = new byte[len];
		byte[] record2 = new byte[len];

		for (int i = 0; i < oli1.getRecordsReturned(); i++) {
			System.arraycopy(records1, (i * len), record1, 0, len);
			System.arraycopy(records2, (i * len), record2, 0, len);
			v.addElement(getFormat300(record1, time1, record2, time2, as400));
		}

		OS400DiskStatus[] dskStsList = new OS400DiskStatus[v.size()];
		v.toArray(dskStsList);
		return dskStsList;
	}

	private OS400DiskStatus getFormat300(byte[] record1, long time1, byte[] record2, long time2, WrappedAS400 as400) {
		OS400DiskStatus dskSts = null;
		CharConverter converter = null;

		try {
			converter = new CharConverter(as400.getCcsid());
			// For example, time2 - time1 = 3000 ms gives 3.0 seconds.
			double durationSeconds = (double) (time2 - time1) / (double) 1000;

			// Descriptive fields come from the second snapshot; only the counters are read from
			// both.
			int aspNumber = BinaryConverter.byteArrayToInt(record2, 0);
			String type = converter.byteArrayToString(record2, 4, 4).trim();
			String model = converter.byteArrayToString(record2, 8, 4).trim();
			String serialNumber = converter.byteArrayToString(record2, 12, 10).trim();
			String resourceName = converter.byteArrayToString(record2, 22, 10).trim();
			// disk unit number
			int unitNumber = BinaryConverter.byteArrayToInt(record2, 32);
			int unitNumber1 = BinaryConverter.byteArrayToInt(record1, 32);
			// disk unit storage capacity
			int capacity = BinaryConverter.byteArrayToInt(record2, 36);
			// amount of storage available to be allocated to the unit
			int storageAvailable = BinaryConverter.byteArrayToInt(record2, 40);
			// amount of storage reserved for system use
			int storageReservedForSystem = BinaryConverter.byteArrayToInt(record2, 44);
			int protectionStatus = BinaryConverter.byteArrayToInt(record2, 52);
			int sampleCount1 = BinaryConverter.byteArrayToInt(record1, 80);
			int sampleCount2 = BinaryConverter.byteArrayToInt(record2, 80);
			int notBusyCount1 = BinaryConverter.byteArrayToInt(record1, 84);
			int notBusyCount2 = BinaryConverter.byteArrayToInt(record2, 84);
			// Disk Compression Active
			// 1=Disk Compression is active
			char compressionActive = converter.byteArrayToString(record2, 88, 1).charAt(0);
			// parseInt throws on a non-digit character, and the catch at the end turns that into a
			// RuntimeException for the whole request.
			int protectionType = Integer.parseInt(converter.byteArrayToString(record2, 89, 1).trim());

			// A mismatch is only logged; the statistics are still computed from the two records.
			if (unitNumber != unitNumber1) {
				logger.error("Disk Unit Numbers are different!!!"); //$NON-NLS-1$
			} else {
				logger.trace("Disk Status - Disk Unit " + unitNumber1); //$NON-NLS-1$
				logger.trace("------------------------------------------------------------"); //$NON-NLS-1$
				logger.trace("Elapsed Time (in seconds) . . . . . . . . . :  " + durationSeconds); //$NON-NLS-1$
			}

			double averageReadRequests; // Average Read Requests
			int readRequests1 = BinaryConverter.byteArrayToInt(record1, 64);
			int readRequests2 = BinaryConverter.byteArrayToInt(record2, 64);
			double totalReadRequests = readRequests2 - readRequests1;

			// For example, read requests rising from 1000 to 1600 over 3.0 seconds give 200 per
			// second. A counter that went backwards, or a zero gap, gives 0.
			if (readRequests2 >= readRequests1 && durationSeconds > 0) {
				averageReadRequests = (totalReadRequests / durationSeconds);
			} else {
				averageReadRequests = 0;
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Read Requests (first process) . . . . . . . :  " + readRequests1); //$NON-NLS-1$
				logger.trace("Read Requests (second process)  . . . . . . :  " + readRequests2); //$NON-NLS-1$
				logger.trace("Average Read Requests per second: . . . . . :  " + averageReadRequests); //$NON-NLS-1$
			}

			double averageBytesRead = 0;

			double totalBlocksRead;
			int blocksRead1 = BinaryConverter.byteArrayToInt(record1, 56);
			int blocksRead2 = BinaryConverter.byteArrayToInt(record2, 56);
			totalBlocksRead = 0;

			if (blocksRead2 >= blocksRead1)
				totalBlocksRead = (blocksRead2 - blocksRead1);
			else
				totalBlocksRead = 0;

			// Each block counts as 520 bytes, and dividing by 1000 turns the total into KB per
			// request. For example, 300 blocks over 60 requests gives 300*520/1000/60 = 2.6.
			if ((totalReadRequests > 0) && (totalBlocksRead > 0))
				averageBytesRead = ((totalBlocksRead * 520) / 1000) / totalReadRequests;
			else
				averageBytesRead = 0;

			if (logger.isTraceEnabled()) {
				logger.trace("Blocks Read (first process) . . . . . . . . :  " + blocksRead1); //$NON-NLS-1$
				logger.trace("Blocks Read (second process)  . . . . . . . :  " + blocksRead2); //$NON-NLS-1$
				logger.trace("Average KB Read per request . . . . . . . . :  " + averageBytesRead); //$NON-NLS-1$
			}

			double averageWriteRequests = 0; // Average Write Requests
			int writeRequests1 = BinaryConverter.byteArrayToInt(record1, 68);
			int writeRequests2 = BinaryConverter.byteArrayToInt(record2, 68);
			double totalWriteRequests = writeRequests2 - writeRequests1;

			// The write rate is kept only when the write delta is positive, so a counter that went
			// backwards also yields 0.
			if ((totalWriteRequests > 0) && (durationSeconds > 0)) {
				averageWriteRequests = totalWriteRequests / durationSeconds;
			} else {
				averageWriteRequests = 0;
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Write Requests (first process)  . . . . . . :  " + writeRequests1); //$NON-NLS-1$
				logger.trace("Write Requests (second process) . . . . . . :  " + writeRequests2); //$NON-NLS-1$
				logger.trace("Average Write Requests per second . . . . . :  " + averageWriteRequests); //$NON-NLS-1$
			}
			double averageBytesWritten = 0; // Average Bytes Written

			double totalBlocksWritten;
			int blocksWritten1 = BinaryConverter.byteArrayToInt(record1, 60);
			int blocksWritten2 = BinaryConverter.byteArrayToInt(record2, 60);

			totalBlocksWritten = 0;
			if (blocksWritten2 >= blocksWritten1)
				totalBlocksWritten = (blocksWritten2 - blocksWritten1);
			else
				totalBlocksWritten = 0;
			// Same KB-per-request calculation as for reads, using the write-side block and request
			// deltas.
			if ((totalWriteRequests > 0) && (totalBlocksWritten > 0))
				averageBytesWritten = ((totalBlocksWritten * 520) / 1000) / totalWriteRequests;
			else
				averageBytesWritten = 0;

			if (logger.isTraceEnabled()) {
				logger.trace("Blocks Written (first process)  . . . . . . :  " + blocksWritten1); //$NON-NLS-1$
				logger.trace("Blocks Written (second process) . . . . . . :  " + blocksWritten2); //$NON-NLS-1$
				logger.trace("Average KB Written per request  . . . . . . :  " + averageBytesWritten); //$NON-NLS-1$
			}

			double percentUsed = 0;
			// For example, capacity 1000 with 250 available gives (750/1000)*100 = 75 percent.
			// When capacity is zero or less, the value stays 0.
			if (capacity > 0) {
				double dCapacity = capacity;
				int storageUsed = capacity - storageAvailable;
				percentUsed = (storageUsed / dCapacity) * 100;
				if (logger.isTraceEnabled()) {
					logger.trace("Disk percent used ((" + capacity + " - " + storageAvailable + ")/" //$NON-NLS-1$ //$NON-NLS-2$
							+ capacity + ") * 100.00 = " + percentUsed); //$NON-NLS-1$
				}
			}

			// calculate disk percentBusy from the two samples
			double dSampleCount = sampleCount2 - sampleCount1;
			double dNotBusyCount = notBusyCount2 - notBusyCount1;
			double percentBusy = 0;

			// For example, the sample count moving from 100 to 400 (300) and the not-busy count
			// from 50 to 200 (150) gives ((300-150)/300)*100 = 50 percent busy.
			if (dSampleCount > 0)
				percentBusy = ((dSampleCount - dNotBusyCount) / dSampleCount) * 100;

			if (logger.isTraceEnabled()) {
				logger.trace("Disk percent busy :  ((" + dSampleCount + " - " + dNotBusyCount + ")/" //$NON-NLS-1$ //$NON-NLS-2$
						+ dSampleCount + ") * 100.00 = " + percentBusy); //$NON-NLS-1$
			}

			double totalRequests = totalReadRequests + totalWriteRequests;
			// This division has no check on durationSeconds. In double arithmetic a zero gap gives
			// infinity, or NaN when there were no requests.
			double averageRequests = totalRequests / durationSeconds;

			if (logger.isTraceEnabled()) {
				logger.trace("Average I/O Requests  . . . . . . . . . . . :  " + averageRequests); //$NON-NLS-1$
				logger.trace("Total I/O Requests  . . . . . . . . . . . . :  " + totalRequests); //$NON-NLS-1$
			}
			double totalAverageSizeRequests = 0;
			if (totalRequests > 0)
				totalAverageSizeRequests = (((totalBlocksRead + totalBlocksWritten) * 520) / 1000) / totalRequests;
			if (logger.isTraceEnabled()) {
				logger.trace("Average request size  . . . . . . . . . . . :  " + totalAverageSizeRequests); //$NON-NLS-1$
			}
			dskSts = new OS400DiskStatus();
			dskSts.setASPNumber(aspNumber);
			dskSts.setType(type);
			dskSts.setModel(model);
			dskSts.setSerialNumber(serialNumber);
			dskSts.setResourceName(resourceName);
			dskSts.setUnitNumber(unitNumber);
			dskSts.setCapacity(capacity);
			dskSts.setStorageAvailable(storageAvailable);
			dskSts.setStorageReservedForSystem(storageReservedForSystem);
			dskSts.setAverageBytesWritten(averageBytesWritten);
			dskSts.setAverageBytesRead(averageBytesRead);
			dskSts.setAverageWriteRequests(averageWriteRequests);
			dskSts.setAverageReadRequests(averageReadRequests);
			// Only the character '1' counts as compression active.
			dskSts.setCompressionActive((compressionActive == '1') ? true : false);
			dskSts.setPercentBusy(percentBusy);
			dskSts.setProtectionType(protectionType);
			dskSts.setProtectionStatus(protectionStatus);
			dskSts.setPercentUsed(percentUsed);
			dskSts.setTotalAverageIORequests(averageRequests);
			dskSts.setTotalAverageSizeIORequests(totalAverageSizeRequests);

			return dskSts;
		} catch (Exception ex) {
			throw new RuntimeException(rbh.getText("error_processing_disk_unit"), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Requests numRecs records starting at record 1 from the list named by oli's request handle.
	 * The receiver is sized as numRecs times the record length. Element 3 receives the 80-byte
	 * list information, and the final zero is the error-code parameter. A failed call surfaces as
	 * a RuntimeException, not through the declared AS400Exception. The result is a new
	 * ListInformation built from this call's output, and the caller uses its handle for closing.
	 */
	private ListInformation readList(ListInformation oli, int numRecs, WrappedAS400 as400) throws AS400Exception {
		int len = numRecs * oli.getRecordLength();
		int nextRecord = 1;

		ProgramParameter[] parms = new ProgramParameter[7];
		parms[0] = new ProgramParameter(len);
		parms[1] = new ProgramParameter(bin4_.toBytes(len));
		parms[2] = new ProgramParameter(oli.getRequestHandle());
		parms[3] = new ProgramParameter(80);
		parms[4] = new ProgramParameter(bin4_.toBytes(numRecs));
		parms[5] = new ProgramParameter(bin4_.toBytes(nextRecord)); // starting
																	// record to
																	// read
		parms[6] = new ProgramParameter(bin4_.toBytes(0));

		try {
			ProgramCall pc = null;

			if (as400 instanceof WrappedAS400Secure)
				pc = new ProgramCall((SecureAS400) as400, READ_LIST_PGM, parms);
			else
				pc = new ProgramCall((AS400) as400, READ_LIST_PGM, parms);

			if (!pc.run()) {
				throw new AS400Exception(pc.getMessageList());
			}
		} catch (Exception ex) {
			throw new RuntimeException(rbh.getText("error_processing_object_list_segment"), ex); //$NON-NLS-1$
		}

		ListInformation list = new ListInformation();
		list.setList(as400, parms[3].getOutputData(), parms[0].getOutputData());

		return list;
	}

	/**
	 * Releases the list's request handle on a best-effort basis. Both the run result and any
	 * exception are ignored, so a failed close never hides the statistics already built.
	 */
	private void closeList(ListInformation list, WrappedAS400 as400) {
		ProgramParameter[] parms = new ProgramParameter[2];
		parms[0] = new ProgramParameter(list.getRequestHandle());
		parms[1] = new ProgramParameter(bin4_.toBytes(0));

		try {
			ProgramCall pc = null;

			if (as400 instanceof WrappedAS400Secure)
				pc = new ProgramCall((SecureAS400) as400, CLOSE_PGM, parms);
			else
				pc = new ProgramCall((AS400) as400, CLOSE_PGM, parms);

			pc.run();
		} catch (Exception ignore) {
		}
	}

	/**
	 * The format name is converted in the connection's CCSID into the first 8 bytes of a 10-byte
	 * buffer. The last two bytes keep their initial zero value.
	 */
	public ProgramParameter getFormat(String format, WrappedAS400 as400) {
		// Format name converted into a 10-byte parameter
		AS400Text text8 = null;

		if (as400 instanceof WrappedAS400Secure)
			text8 = new AS400Text(8, as400.getCcsid(), (SecureAS400) as400);
		else
			text8 = new AS400Text(8, as400.getCcsid(), (AS400) as400);

		byte[] fmt = new byte[10];

		text8.toBytes(format, fmt, 0);
		return new ProgramParameter(fmt);
	}
}
