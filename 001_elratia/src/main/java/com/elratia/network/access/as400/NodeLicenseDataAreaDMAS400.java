/*
 * Reads and writes the node license string kept in character data area RBN999DA, in the library
 * given to the constructor. Both methods borrow a pooled connection and address the data area by
 * its integrated file system path. They choose the secure or plain system type by the wrapper's
 * class and release the connection in finally through closeEm. Failures are logged at debug and
 * never thrown.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.network.core.dm.INodeLicenseDataAreaManager;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides access to the Node License value in the RBN999DA Data Area.
 */
public class NodeLicenseDataAreaDMAS400 extends AbstractAS400Manager implements INodeLicenseDataAreaManager {

	private static Logger logger = LogManager.getLogger(NodeLicenseDataAreaDMAS400.class);

	/**
	 * Used to build the path; library NETLIB gives /QSYS.lib/NETLIB.lib/RBN999DA.dtaara.
	 */
	private String libraryName;

	private static final String NODE_LICENSE_DATA_AREA = "RBN999DA";

	public NodeLicenseDataAreaDMAS400(String pool, String libraryName) {
		super(pool, libraryName);
		this.libraryName = libraryName;
		setName("NETWORK.INodeLicenseDataAreaManagerDM");
	}

	/**
	 * Returns null when no connection can be borrowed, or when building or reading the data area
	 * throws.
	 */
	public String getNodeLicense() {
		logger.debug("Retrieving the Node License in the RBN999DA Data Area.");
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			logger.debug("Unable to retrieve the Node License.  Unable to get an AS400 connection.", ex);
			return null;
		}
		try {
			CharacterDataArea dataArea = null;
			// The borrowed object is cast to SecureAS400 when it is the secure wrapper and to
			// AS400 otherwise; setNodeLicense uses the same check.
			if (as400 instanceof WrappedAS400Secure) {
				dataArea = new CharacterDataArea((SecureAS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			} else {
				dataArea = new CharacterDataArea((AS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			}

			String tempLicense = dataArea.read();
			return tempLicense;
		} catch (Exception ex) {
			logger.debug("Error retrieving the Node License.", ex);
			return null;
		} finally {
			closeEm(as400);
		}
	}

	/**
	 * Reports no failure to the caller, who can read the value back with getNodeLicense to confirm
	 * it.
	 */
	public void setNodeLicense(String nodeLicenseKey) {
		logger.debug("Saving the Node License in the RBN999DA Data Area.");
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			logger.debug("Unable to save the Node License.  Unable to get an AS400 connection.", ex);
		}
		try {
			CharacterDataArea dataArea = null;
			if (as400 instanceof WrappedAS400Secure) {
				dataArea = new CharacterDataArea((SecureAS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			} else {
				dataArea = new CharacterDataArea((AS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			}
			dataArea.write(nodeLicenseKey);
		} catch (Exception ex) {
			logger.debug("Error saving the Node License.", ex);
		} finally {
			closeEm(as400);
		}
	}

	/**
	 * Releases only when a connection was borrowed, so the finally blocks can call it after a
	 * failed borrow.
	 */
	private void closeEm(WrappedAS400 as400) {
		if (as400 != null) {
			releaseConnection(as400);
			as400 = null;
		}
	}

}
