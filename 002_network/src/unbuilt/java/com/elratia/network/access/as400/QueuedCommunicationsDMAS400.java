/*
 * Drives host program RBN081M, found in a library the caller names, through a PCML document.
 * addCommQueueEntry passes *ADD with a system name and message data. processCommQueue passes *QUE
 * with blank fields. The sync methods build product, profile, system or full-config requests and
 * send them through callSyncProgram. Every call rebuilds the shared pcml field inside
 * synchronized(this). The add and process calls may run on a connection the caller passes in,
 * which they never release; otherwise they borrow one from the pool. Failures are only logged at
 * debug, and they surface as a false return or not at all.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueuedCommunicationsDMAS400 extends AbstractProgramCallManager implements QueuedCommunicationsDM {
	private static final String PCML_FILE = "com.elratia.network.access.as400.QueuedCommunicationsDMAS400";
	private static Logger logger = LogManager.getLogger(QueuedCommunicationsDMAS400.class);

	/**
	 * These codes go into the program's command parameter. CQ_ENTRY_SYSTEM_ALL is also the default
	 * system name and, in callSyncProgram, the default command.
	 */
	private static final String CQ_ENTRY_PROGRAM_NAME = "RBN081M";
	private static final String CQ_ENTRY_TYPE_ADD = "*ADD";
	private static final String CQ_ENTRY_TYPE_QUEUE = "*QUE";
	public static final String CQ_ENTRY_TYPE_SYNC_ALL = "*ALL";
	public static final String CQ_ENTRY_TYPE_SYNC_PROFILES = "*PWD";
	public static final String CQ_ENTRY_TYPE_SYNC_PRODUCTS = "*PRD";
	public static final String CQ_ENTRY_TYPE_SYNC_SYSTEMS = "*SYS";
	private static final String CQ_ENTRY_SYSTEM_ALL = "*ALL";

	public QueuedCommunicationsDMAS400(String pool) throws PcmlException {
		super(PCML_FILE, pool);
		setName("NETWORK.QueuedCommunicationsDM");
	}

	/**
	 * The byte-array forms are decoded with the connection's CCSID before sending; the String
	 * forms are sent as given.
	 */
	@Override
	public boolean addCommQueueEntry(String libraryName, String systemName, byte[] messageData) {
		return addCommQueueEntry(null, libraryName, systemName, messageData, null);
	}

	@Override
	public boolean addCommQueueEntry(Object connection, String libraryName, String systemName, byte[] messageData) {
		return addCommQueueEntry(connection, libraryName, systemName, messageData, null);
	}

	@Override
	public boolean addCommQueueEntry(String libraryName, String systemName, String messageData) {
		return addCommQueueEntry(null, libraryName, systemName, null, messageData);
	}

	@Override
	public boolean addCommQueueEntry(Object connection, String libraryName, String systemName, String messageData) {
		return addCommQueueEntry(connection, libraryName, systemName, null, messageData);
	}

	/**
	 * Takes both data forms and delegates with no connection, so a pooled one is borrowed.
	 */
	private boolean addCommQueueEntry(String libraryName, String systemName, byte[] msgData, String msgDataStr) {
		return addCommQueueEntry(null, libraryName, systemName, msgData, msgDataStr);
	}

	/**
	 * Returns true only if RBN081M ran successfully. When msgData is non-null it wins over
	 * msgDataStr.
	 */
	private boolean addCommQueueEntry(Object connection, String libraryName, String systemName, byte[] msgData, String msgDataStr) {
		WrappedAS400 as400 = null;
		// True only when the caller passed a host connection; in that case it is used as-is and is
		// left open for the caller.
		boolean usePassedConnection = checkConnection(connection);
		boolean rc = false;
		String data = null;
		try {
			if (usePassedConnection) {
				as400 = (WrappedAS400) connection;
			} else {
				as400 = borrowConnection();
			}
			// If the CCSID has no converter, bytesToString returns null and data is sent as null.
			if (msgData != null) {
				if (as400 instanceof WrappedAS400Secure) {
					data = bytesToString((SecureAS400) as400, msgData);
				} else {
					data = bytesToString((AS400) as400, msgData);
				}
			} else {
				data = msgDataStr;
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Calling the Communications Queue Entry Program (" + CQ_ENTRY_PROGRAM_NAME + ") with the following parameters:");
				logger.trace("  CQ Entry Type = " + CQ_ENTRY_TYPE_ADD);
				logger.trace("  System Name = " + systemName);
				logger.trace("  Message Data = " + data);
			}
			// The pcml field is shared by every method of this instance. Building, configuring and
			// calling it under one lock stops another thread from swapping in its own document
			// before callProgram runs.
			synchronized(this) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
				} else {
					this.pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
				}
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String programLongName = "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME + ".pgm";
				this.pcml.setPath(CQ_ENTRY_PROGRAM_NAME, programLongName);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".command", CQ_ENTRY_TYPE_ADD);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".systemName", systemName);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".messageData", data);
				rc = this.pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);
				// On a false return, the host messages are logged at debug and false is returned;
				// the finally block still releases a borrowed connection.
				if (!rc) {
					AS400Message[] msgs = this.pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);
					for (int m = 0; m < msgs.length; m++) {
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.debug("    " + msgId + " - " + msgText);
					}
					logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
					return false;
				}
			}
		} catch (PcmlException ex) {
			// Exceptions are not propagated; they are logged at debug and reported as false.
			logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
			logger.debug(ex.getLocalizedMessage());
			return false;
		} catch (Exception ex) {
			logger.debug("Error processing Communications Queue entries.", ex);
			return false;
		} finally {
			// Only a connection this method borrowed is released; a passed connection stays with
			// its caller.
			if ((!usePassedConnection) && (as400 != null)) {
				releaseConnection(as400);
			}
		}
		return true;
	}

	@Override
	public boolean processCommQueue(String libraryName) {
		return processCommQueue(null, libraryName);
	}

	@Override
	public boolean processCommQueue(Object connection, String libraryName) {
		WrappedAS400 as400 = null;
		boolean usePassedConnection = checkConnection(connection);
		boolean rc = false;
		if (logger.isTraceEnabled()) {
			logger.trace("Calling the Communications Queue Entry Program (" + CQ_ENTRY_PROGRAM_NAME + ") with the following parameters:");
			logger.trace("  CQ Entry Type = " + CQ_ENTRY_TYPE_QUEUE);
			logger.trace("  System Name =  ");
			logger.trace("  Message Data =  ");
		}
		try {
			if (usePassedConnection) {
				as400 = (WrappedAS400) connection;
			} else {
				as400 = borrowConnection();
			}
			synchronized(this) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
				} else {
					this.pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
				}
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String programLongName = "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME + ".pgm";
				this.pcml.setPath(CQ_ENTRY_PROGRAM_NAME, programLongName);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".command", CQ_ENTRY_TYPE_QUEUE);
				// *QUE carries no target system or payload, so both fields are sent as a single
				// blank.
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".systemName", " ");
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".messageData", " ");
				rc = this.pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);
				if (!rc) {
					AS400Message[] msgs = this.pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);
					for (int m = 0; m < msgs.length; m++) {
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.debug("    " + msgId + " - " + msgText);
					}
					logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
					return false;
				}
			}
		} catch (PcmlException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
				logger.debug(ex.getLocalizedMessage());
			}
			return false;
		} catch (Exception ex) {
			logger.debug("Error processing Communications Queue entries.", ex);
			return false;
		} finally {
			if ((!usePassedConnection) && (as400 != null)) {
				releaseConnection(as400);
			}
		}
		return true;
	}

	@Override
	public void syncProduct(String libraryName, boolean isDelete, ProductInstance productInstance) {
		syncProduct(libraryName, null, isDelete, productInstance);
	}

	@Override
	public void syncProduct(String libraryName, String destinationSystemName, boolean isDelete, ProductInstance productInstance) {
		// A null or empty destination means every system (*ALL).
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		// The first three characters of the record say whether the product is updated (UPD) or
		// deleted (DLT).
		String updateCode = "UPD";
		if (isDelete) {
			updateCode = "DLT";
		}
		// Fixed-width record: id left-padded with zeros to 9, code padded to 3, name padded to 10.
		String productPIID = Integer.toString(productInstance.getProductIIDInt());
		// Left-pads to nine digits. For id 42, "000000000" + "42" is eleven characters, and
		// substring(2) leaves "000000042". Longer ids pass through unchanged.
		if (productPIID.length() < 9) {
			productPIID = ("000000000" + productPIID).substring(productPIID.length());
		}
		String productCode = productInstance.getProductCode();
		// Right-pads with blanks to three characters, so "AB" becomes "AB ". Codes of three or
		// more characters pass through unchanged, as do names of ten or more below.
		if (productCode.length() < 3) {
			productCode = productCode + "   ";
			productCode = productCode.substring(0, 3);
		}
		String productName = productInstance.getName();
		if (productName.length() < 10) {
			productName = productName + "          ";
			productName = productName.substring(0, 10);
		}
		// With every field within its width, the record is 3 + 9 + 3 + 10 = 25 characters; for
		// example "UPD000000042AB Widget    ".
		String data = updateCode + productPIID + productCode + productName;
		callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PRODUCTS, data);
	}

	@Override
	public void syncProductList(String libraryName) {
		syncProductList(libraryName, null);
	}

	@Override
	public void syncProductList(String libraryName, String destinationSystemName) {
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		// Uses the product record layout with update code ALL, a zero id and blank code and name
		// fields.
		String data = "ALL000000000             ";
		callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PRODUCTS, data);
	}

	@Override
	public void syncProfileList(String libraryName) {
		syncProfileList(libraryName, null);
	}

	@Override
	public void syncProfileList(String libraryName, String destinationSystemName) {
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		// Profile syncs carry no payload; callSyncProgram replaces the null with a single blank.
		String data = null;
		callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PROFILES, data);
	}

	@Override
	public void syncSystemList(String libraryName) {
		syncSystemList(libraryName, null);
	}

	@Override
	public void syncSystemList(String libraryName, String destinationSystemName) {
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		String data = null;
		callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_SYSTEMS, data);
	}

	@Override
	public void syncAllConfig(String libraryName) {
		syncAllConfig(libraryName, null);
	}

	@Override
	public void syncAllConfig(String libraryName, String destinationSystemName) {
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		String data = null;
		callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_ALL, data);
	}

	/**
	 * Runs RBN081M with the given sync command on a freshly borrowed connection. It returns
	 * nothing, so callers cannot tell whether the call failed; failures reach only the debug log.
	 */
	private void callSyncProgram(String libraryName, String destinationSystemName, String configType, String configData) {
		WrappedAS400 as400 = null;
		boolean rc = false;
		// The defaults are applied again here. An empty configType falls back to *ALL, the same
		// code as a full-config sync.
		if ((destinationSystemName == null) || (destinationSystemName.length() == 0)) {
			destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
		}
		if ((configType == null) || (configType.length() == 0)) {
			configType = CQ_ENTRY_SYSTEM_ALL;
		}
		if ((configData == null) || (configData.length() == 0)) {
			configData = " ";
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Calling the Communications Queue Entry Program (" + CQ_ENTRY_PROGRAM_NAME + ") with the following parameters:");
			logger.trace("  CQ Entry Type = " + configType);
			logger.trace("  System Name = " + destinationSystemName);
			logger.trace("  Message Data = " + configData);
		}
		try {
			as400 = borrowConnection();
			synchronized(this) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
				} else {
					this.pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
				}
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String programLongName = "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME + ".pgm";
				this.pcml.setPath(CQ_ENTRY_PROGRAM_NAME, programLongName);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".command", configType);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".systemName", destinationSystemName);
				this.pcml.setValue(CQ_ENTRY_PROGRAM_NAME + ".messageData", configData);
				rc = this.pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);
				if (!rc) {
					AS400Message[] msgs = this.pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);
					// Unlike the add and process paths, this loop guards against a null or empty
					// message list.
					if ((msgs != null) && (msgs.length > 0)) {
						for (int m = 0; m < msgs.length; m++) {
							String msgId = msgs[m].getID();
							String msgText = msgs[m].getText();
							logger.debug("    " + msgId + " - " + msgText);
						}
					}
					logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
				}
			}
		} catch (PcmlException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
				logger.debug(ex.getLocalizedMessage());
			}
		} catch (Exception ex) {
			logger.debug("Error sending Node configuration to " + destinationSystemName, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	private boolean checkConnection(Object connection) {
		// A null or non-host object gives false, so the pool is used. A non-null object of the
		// wrong type is also noted at debug level.
		boolean usePassedConnection = connection instanceof AS400;
		if (logger.isDebugEnabled() && (!usePassedConnection) && (connection != null)) {
			logger.debug("Invalid connection type passed " + connection.getClass() + ".  Need WrappedAS400.");
		}
		if (logger.isTraceEnabled() && usePassedConnection) {
			logger.trace("QueuedCommunicationsDMAS400 is using a shared connection.");
		}
		return usePassedConnection;
	}

	/**
	 * Decodes host bytes with the connection's CCSID. It returns null when there is no connection
	 * or no converter exists for that CCSID.
	 */
	private String bytesToString(AS400 as400, byte[] b) {
		if (as400 != null) {
			try {
				CharConverter cc = new CharConverter(as400.getCcsid());
				return cc.byteArrayToString(b);
			} catch (UnsupportedEncodingException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Couldn't get a CharConverter for CCSID " + as400.getCcsid());
				}
				return null;
			}
		}
		return null;
	}
}
