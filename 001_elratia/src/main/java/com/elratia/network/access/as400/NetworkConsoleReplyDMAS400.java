package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.INetworkConsoleReplyManager;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.RelMod;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AS/400 implementation of NetworkConsoleReplyManager
 */
public class NetworkConsoleReplyDMAS400 extends AbstractProgramCallManager implements INetworkConsoleReplyManager {

	/**
	 * Sends status replies to the Console by calling RBN0800 or RBN0801 in the Network Node
	 * library, which is looked up per call with a fixed fallback.
	 */
	private static Logger logger = LogManager.getLogger(NetworkConsoleReplyDMAS400.class);

	// Parameter 1: parameter list to use from the pcml file.
	private static final String PCML_FILE = "com.elratia.network.access.as400.NetworkConsoleReplyDMAS400";
	// Parameter 2: name and type to use in pcml
	private static final String REPLY_PROGRAM_NAME = "RBN0800";
	/**
	 * The enhanced program takes the message fields as separate typed values; on failure it falls
	 * back to RBN0800.
	 */
	private static final String ENHANCED_REPLY_PROGRAM_NAME = "RBN0801";

	/**
	 * Constructor to set the necessary information.
	 *
	 * @param nameOfPool The name of the pool this instance should borrow AS400's from.
	 * @throws PcmlException
	 */
	public NetworkConsoleReplyDMAS400(String nameOfPool, String networkLibrary) throws PcmlException {
		super(NetworkConsoleReplyDMAS400.PCML_FILE, nameOfPool, networkLibrary);
		this.setName("COMMON.NetworkConsoleReplyManager");
	}

	/**
	 * Interface method for sending a status reply back to the Console.
	 *
	 * @param data String representing the original status request and reply data.
	 * @param fileName String representing the original file name where the request originated.
	 * @return boolean indicating whether the request/reply was handled successfully or not.
	 * @throws ResourceUnavailableException if communication with the NOD system fails.
	 */
	@Override
	public boolean sendReplyToConsole(String data, String fileName) throws ResourceUnavailableException {
		logger.debug("Received a Status Reply to send to Console using original method.");

		// We need to know in which node library the node resides
		final String app = "NOD";

		// Each buffer is 32 zero bytes by default; they are passed unchanged unless the node
		// release needs the binary fields extracted from the data.
		String libraryName = null;
		byte[] messageSetNumber = new byte[32];
		byte[] messageDate = new byte[32];
		byte[] messageTime = new byte[32];
		byte[] messageKey = new byte[32];
		byte[] replyDate = new byte[32];
		byte[] replyTime = new byte[32];
		byte[] messageMilliseconds = new byte[32];
		boolean replaceBinary = false;

		try {
			// A lookup failure of any kind is not fatal; the default library RBTNETNODE is used
			// instead.
			LibraryManager libMgr = new LibraryManager(poolName);
			libraryName = libMgr.getLibraryName(app);
			logger.trace("Found Network Node library name " + libraryName);
		} catch (Exception ex) {
			logger.debug("Couldn't find a library for product code " + app, ex);
			// There was a problem finding the library from the DB,
			// so fall back to the default Network Node library
			libraryName = "RBTNETNODE";
			logger.debug("Using default library " + libraryName);
		}

		// Trimmed to the 4096-character QUEDTA field; shorter data is passed as is. Data shorter
		// than 57 characters makes the next substring throw before a connection is borrowed.
		if (data.length() > 4096) {
			// The data field is 4096 bytes long so make sure that's all we pass!
			data = data.substring(0, 4096);
		}

		// Determine the sending system from the data string and look up
		// the RelMod of its Network Node.
		final String fromSystem = data.substring(49, 57);
		// Characters 49 to 56 of the data hold the sending system name; a null RelMod means the
		// binary fields stay at their defaults.
		final RelMod nodeRelMod = getNodeRelMod(fromSystem);
		// Nodes at release 9, release 10 mod 4 or any later release get the
		// binary message fields passed separately.
		if ((nodeRelMod != null)
				&& ((nodeRelMod.getRelease() == 9)
						|| (((nodeRelMod.getRelease() == 10) && (nodeRelMod.getModification() >= 4))
								|| (nodeRelMod.getRelease() > 10)))) {
			// Extract binary fields and build fields to send to pkg
			int STATUS_DATA_OFFSET = 59;
			// Offsets are relative to position 59, so the set number is characters 69 to 71, date
			// 72 to 75, time 76 to 79, key 80 to 83, reply date 274 to 277, reply time 278 to 281
			// and milliseconds 282 to 285; data shorter than 286 characters throws here.
			messageSetNumber = data.substring(STATUS_DATA_OFFSET + 10, STATUS_DATA_OFFSET + 13).getBytes();
			messageDate = data.substring(STATUS_DATA_OFFSET + 13, STATUS_DATA_OFFSET + 17).getBytes();
			messageTime = data.substring(STATUS_DATA_OFFSET + 17, STATUS_DATA_OFFSET + 21).getBytes();
			messageKey = data.substring(STATUS_DATA_OFFSET + 21, STATUS_DATA_OFFSET + 25).getBytes();
			replyDate = data.substring(STATUS_DATA_OFFSET + 215, STATUS_DATA_OFFSET + 219).getBytes();
			replyTime = data.substring(STATUS_DATA_OFFSET + 219, STATUS_DATA_OFFSET + 223).getBytes();
			messageMilliseconds = data.substring(STATUS_DATA_OFFSET + 223, STATUS_DATA_OFFSET + 227).getBytes();

			// Tells RBN0800 through the REPLACE flag (1 here, 0 otherwise) to use the separately
			// passed fields.
			replaceBinary = true;
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Incoming Data = " + data);
			logger.trace("Calling the Robot Console Reply Program (RBN0800) with the following parameters:");
			logger.trace("  Queue Data = " + data);
			logger.trace("  File Name = " + fileName);
			// These trace offsets repeat the absolute positions of the extracted fields; keep them
			// in step with STATUS_DATA_OFFSET.
			logger.trace("  Message Set Number = " + data.substring(69, 72).toString());
			logger.trace("  Message Date = " + data.substring(72, 76).toString());
			logger.trace("  Message Time = " + data.substring(76, 80).toString());
			logger.trace("  Reply Date = " + data.substring(274, 278).toString());
			logger.trace("  Reply Time = " + data.substring(278, 282).toString());
		}

		// Borrow a connection from the pool
		final WrappedAS400 as400 = borrowConnection();

		// Use a pcml to call the program
		try {
			synchronized (pcml) {

				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME, "/QSYS.lib/" + libraryName
						+ ".lib/" + NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".pgm");

				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".QUEDTA", data);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@FNM", fileName);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@MSNO", messageSetNumber);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@MSD", messageDate);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@TMSG", messageTime);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@MSKY", messageKey);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@RPDT", replyDate);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@RPTM", replyTime);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".@@MMSG", messageMilliseconds);
				pcml.setValue(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME + ".REPLACE", Convert.booleanToZeroOne(replaceBinary));

				doCall(NetworkConsoleReplyDMAS400.REPLY_PROGRAM_NAME);
				return true;
			}
		} catch (Exception ex) {
			// ResourceUnavailableException from the pool or call passes through unwrapped;
			// anything else is wrapped with a fixed message.
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			} else {
				throw new ResourceUnavailableException("Unable to send reply to Console", ex);
			}
		} finally {
			releaseConnection(as400);
		}
	}

	/**
	 * Interface method for sending a status reply back to the Console, passing the message fields separately.
	 *
	 * @param data String representing the original status request and reply data.
	 * @param fileName String representing the original file name where the request originated.
	 * @return boolean indicating whether the request/reply was handled successfully or not.
	 * @throws ResourceUnavailableException if communication with the NOD system fails.
	 */
	@Override
	public boolean sendReplyToConsole(String data, String fileName, int messageSetNumber, int replyDate, int replyTime, int messageDateSystemFormat, int messageTime,
			int messageMilliseconds, byte[] messageKey) throws ResourceUnavailableException {

		logger.debug("Received a Status Reply to send to Console using enhanced method.");

		// We need to know in which node library the node resides
		final String app = "NOD";

		String libraryName = null;

		try {
			LibraryManager libMgr = new LibraryManager(poolName);
			libraryName = libMgr.getLibraryName(app);
			logger.trace("Found Network Node library name " + libraryName);
		} catch (Exception ex) {
			logger.debug("Couldn't find a library for product code " + app, ex);
			// There was a problem finding the library from the DB,
			// so fall back to the default Network Node library
			libraryName = "RBTNETNODE";
			logger.debug("Using default library " + libraryName);
		}

		if (data.length() > 4096) {
			// The data field is 4096 bytes long so make sure that's all we pass!
			data = data.substring(0, 4096);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Incoming Data = " + data);
			logger.trace("Calling the Robot Console Reply Program (RBN0801) with the following parameters:");
			logger.trace("  Queue Data = " + data);
			logger.trace("  File Name = " + fileName);
			logger.trace("  Message Set Number = " + messageSetNumber);
			StringBuffer hexString = new StringBuffer();
			// Only the first four key bytes are shown, each as two hex digits; a key shorter than
			// four bytes throws here when tracing is on.
			for (int x = 0; x < 4; x++) {
				int z = (int) messageKey[x];
				// Converts the signed byte to 0 to 255, so -1 shows as ff.
				if (z < 0) {
					z = 256 + z;
				}
				String s = Integer.toHexString(z);
				if (s.length() < 2) {
					hexString.append('0');
				}
				hexString.append(s);
			}
			logger.trace("  Message Key Hex value = " + hexString);
			logger.trace("  Message Date = " + messageDateSystemFormat);
			logger.trace("  Message Time = " + messageTime);
			logger.trace("  Reply Date = " + replyDate);
			logger.trace("  Reply Time = " + replyTime);
		}

		// Borrow a connection from the pool
		final WrappedAS400 as400 = borrowConnection();

		// Use a pcml to call the program
		try {
			synchronized (pcml) {

				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME, "/QSYS.lib/" + libraryName
						+ ".lib/" + NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".pgm");

				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".QUEDTA", data);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@FNM", fileName);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@MSNO", messageSetNumber);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@MSD", messageDateSystemFormat);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@TMSG", messageTime);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@MSKY", messageKey);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@RPDT", replyDate);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@RPTM", replyTime);
				pcml.setValue(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME + ".@@MMSG", messageMilliseconds);
				// The fallback runs only after this thread has given up the pcml lock and this
				// connection, because it borrows a connection of its own.
				try {
					doCall(NetworkConsoleReplyDMAS400.ENHANCED_REPLY_PROGRAM_NAME);
					return true;
				} catch (Exception e) {
					// If a call to the enhanced program causes an exception,
					// revert to the old version of the program.
				}
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			} else {
				throw new ResourceUnavailableException("Unable to send reply to Console", ex);
			}
		} finally {
			releaseConnection(as400);
		}
		// Returns true even when the fallback was used; a fallback failure is thrown.
		sendReplyToConsole(data, fileName);
		return true;
	}

	/**
	 * This method uses the INetworkHostInfoManager to retrieve the RelMod (both release and modification level) of the Network Node on
	 * the system in question.
	 *
	 * @param systemName System name for which the RelMod is to be obtained.
	 * @return The RelMod level of the Network Node or null if it could not be found.
	 */
	private RelMod getNodeRelMod(String systemName) {
		RelMod nodeRelMod = null;
		try {
			// Look up the host info manager.
			INetworkHostInfoManager hostInfoDM = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith("COMMON.NetworkHostInfoManager");

			// With no registered host info manager, or on any lookup error, null is returned and
			// the caller keeps the default binary fields.
			if (hostInfoDM != null) {
				nodeRelMod = hostInfoDM.getNodeRelMod(systemName);
				if (logger.isDebugEnabled()) {
					logger.debug("The Node " + systemName + " has a RelMod of " + nodeRelMod);
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving the RelMod for the Node " + systemName, ex);
		}

		return nodeRelMod;
	}

}
