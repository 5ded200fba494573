/*
 * Creates, checks, drains and writes IBM i data queues over connections borrowed from a pool.
 * Every method borrows a WrappedAS400, builds a QSYS path with object type DTAQ, and wraps it in a
 * DataQueue using the secure or plain cast. It releases the connection in finally and turns any
 * failure into ResourceUnavailableException. createDataQueue runs dataQueueExists first, so it
 * borrows and releases one connection before taking its own. The String put converts text on one
 * connection, releases it, then hands the bytes to the byte[] put, which borrows another.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.OS400DataQueueDM;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueAttributes;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400DataQueueDMAS400 extends AbstractAS400Manager implements OS400DataQueueDM {
	private static Logger logger = LogManager.getLogger(OS400DataQueueDMAS400.class);

	/**
	 * poolName picks the pool that borrowConnection draws from; managerName only sets this
	 * manager's name.
	 */
	public OS400DataQueueDMAS400(String poolName, String managerName) {
		super(poolName);
		this.setName(managerName);
	}

	@Override
	public void createDataQueue(String libraryName, String dataQueueName, int length)
			throws ResourceUnavailableException, ExistsAlreadyException {
		// The existence check borrows and releases its own connection, so no connection is held
		// when ExistsAlreadyException is thrown; a failure in the check propagates unwrapped by
		// this method's catch.
		if (dataQueueExists(libraryName, dataQueueName))
			throw new ExistsAlreadyException("A data queue named " + dataQueueName + " already exists in library "
					+ libraryName);

		WrappedAS400 as400 = null;
		try {
			// If borrowing fails, as400 stays null and finally calls releaseConnection(null),
			// whose exceptions are swallowed.
			as400 = borrowConnection();
			QSYSObjectPathName dqName = new QSYSObjectPathName();
			dqName.setLibraryName(libraryName);
			dqName.setObjectName(dataQueueName);
			dqName.setObjectType("DTAQ");
			DataQueue dataQueue = null;
			// The cast selects the DataQueue constructor for the kind of connection the pool
			// handed out.
			if (as400 instanceof WrappedAS400Secure) {
				dataQueue = new DataQueue((SecureAS400) as400, dqName.getPath());
			} else {
				dataQueue = new DataQueue((AS400) as400, dqName.getPath());
			}
			// The queue is FIFO, holds entries of at most length bytes, keeps no sender
			// information, grants *ALL public authority and uses its own name as description.
			DataQueueAttributes dqAttr = new DataQueueAttributes();
			dqAttr.setAuthority("*ALL");
			dqAttr.setDescription(dataQueueName);
			dqAttr.setEntryLength(length);
			dqAttr.setFIFO(true);
			dqAttr.setForceToAuxiliaryStorage(false);
			dqAttr.setSaveSenderInfo(false);
			dataQueue.create(dqAttr);
		} catch (Exception ex) {
			String errorText = "Error creating Data Queue " + dataQueueName + " in library " + libraryName;
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			try {
				releaseConnection(as400);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean dataQueueExists(String libraryName, String dataQueueName) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
			QSYSObjectPathName dqName = new QSYSObjectPathName();
			dqName.setLibraryName(libraryName);
			dqName.setObjectName(dataQueueName);
			dqName.setObjectType("DTAQ");
			DataQueue dataQueue = null;
			if (as400 instanceof WrappedAS400Secure) {
				dataQueue = new DataQueue((SecureAS400) as400, dqName.getPath());
			} else {
				dataQueue = new DataQueue((AS400) as400, dqName.getPath());
			}
			// Returning inside try still runs finally, so the connection is released before the
			// caller sees the result.
			return dataQueue.exists();
		} catch (Exception ex) {
			String errorText = "Error checking if Data Queue " + dataQueueName + " in library " + libraryName
					+ " already exists.";
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			try {
				releaseConnection(as400);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public byte[][] getDataQueueEntries(String libraryName, String dataQueueName) throws ResourceUnavailableException {
		// A wait of 0 lets each read return at once, so this drains only entries already present.
		return getDataQueueEntries(libraryName, dataQueueName, 0);
	}

	@Override
	public byte[][] getDataQueueEntries(String libraryName, String dataQueueName, int wait)
			throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		DataQueueEntry dqEntry = null;
		ArrayList<byte[]> dqEntryDataList = new ArrayList<byte[]>();
		byte[][] dqDataBytes = null;
		// Entries shorter than this are padded up to it; longer entries are kept at their own
		// length.
		int maxLength = 4096;
		boolean queueIsEmpty = false;
		try {
			as400 = borrowConnection();
			QSYSObjectPathName dqName = new QSYSObjectPathName();
			dqName.setLibraryName(libraryName);
			dqName.setObjectName(dataQueueName);
			dqName.setObjectType("DTAQ");
			DataQueue dataQueue = null;
			if (as400 instanceof WrappedAS400Secure) {
				dataQueue = new DataQueue((SecureAS400) as400, dqName.getPath());
			} else {
				dataQueue = new DataQueue((AS400) as400, dqName.getPath());
			}

			// Each read removes one entry, and the loop stops at the first null read, so all
			// entries present are consumed even if the caller fails later.
			while (!queueIsEmpty) {
				// The wait value is passed straight to read; the two-argument overload passes 0.
				dqEntry = dataQueue.read(wait);
				if (dqEntry == null) {
					queueIsEmpty = true;
				} else {
					byte[] dqEntryData = dqEntry.getData();
					// Example: a 100-byte entry gives a 4096-byte array whose first 100 bytes are
					// copied and whose bytes 100 to 4095 are set to 64.
					if (dqEntryData.length < maxLength) {
						// pad short entries to maxLength with EBCDIC blanks
						byte[] mlData = new byte[maxLength];
						System.arraycopy(dqEntryData, 0, mlData, 0, dqEntryData.length);
						for (int i = dqEntryData.length; i < maxLength; i++) {
							mlData[i] = 64;
						}
						dqEntryDataList.add(mlData);
					} else {
						dqEntryDataList.add(dqEntryData);
					}
				}
			}

			// An empty queue yields null, not a zero-length array, so callers must check for null.
			if (dqEntryDataList.size() > 0) {
				dqDataBytes = new byte[dqEntryDataList.size()][];
				int i = 0;
				for (byte[] item : dqEntryDataList) {
					dqDataBytes[i] = item;
					i++;
				}
			}
			return dqDataBytes;
		} catch (Exception ex) {
			String errorText = "Error reading from Data Queue " + dataQueueName + " in library " + libraryName;
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			try {
				releaseConnection(as400);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void putDataQueueEntry(String libraryName, String dataQueueName, String s)
			throws ResourceUnavailableException {
		byte[] data = null;
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
			// Conversion needs a live connection, which is released before the byte[] overload
			// borrows its own.
			if (as400 instanceof WrappedAS400Secure) {
				data = CharConverter.stringToByteArray((SecureAS400) as400, s);
			} else {
				data = CharConverter.stringToByteArray((AS400) as400, s);
			}
		} catch (Exception ex) {
			String errorText = "Unble to convert data queue entry.";
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			// Unlike the first three methods, a null connection is skipped here, and exceptions
			// from releaseConnection are not swallowed.
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
		// Called outside the try, so write errors carry the byte[] overload's message instead of
		// the conversion message.
		putDataQueueEntry(libraryName, dataQueueName, data);
	}

	@Override
	public void putDataQueueEntry(String libraryName, String dataQueueName, byte[] data)
			throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
			QSYSObjectPathName dqName = new QSYSObjectPathName();
			dqName.setLibraryName(libraryName);
			dqName.setObjectName(dataQueueName);
			dqName.setObjectType("DTAQ");
			DataQueue dataQueue = null;
			if (as400 instanceof WrappedAS400Secure) {
				dataQueue = new DataQueue((SecureAS400) as400, dqName.getPath());
			} else {
				dataQueue = new DataQueue((AS400) as400, dqName.getPath());
			}
			// The bytes are written unchanged, with no padding to the queue's entry length.
			dataQueue.write(data);
		} catch (Exception ex) {
			String errorText = "Error writing data to Data Queue " + dataQueueName + " in library " + libraryName;
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
	}
}
