/*
 * Reads and writes a license string kept in the RBN999DA character data area, in the library given
 * at construction. Each method borrows a pooled connection and builds a CharacterDataArea on the
 * QSYS path for that object, using the secure or plain system as the wrapper type dictates. Each
 * then releases the connection through closeEm in finally. Errors are logged rather than thrown:
 * getNodeLicense returns null on failure and setNodeLicense returns normally.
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

public class NodeLicenseDataAreaDMAS400 extends AbstractAS400Manager implements INodeLicenseDataAreaManager {

	private static Logger logger = LogManager.getLogger(NodeLicenseDataAreaDMAS400.class);

	/**
	 * Kept here to build the data area path; it is also passed to the base constructor.
	 */
	private String libraryName;

	private static final String NODE_LICENSE_DATA_AREA = "RBN999DA";

	public NodeLicenseDataAreaDMAS400(String pool, String libraryName) {
		super(pool, libraryName);
		this.libraryName = libraryName;
		setName("NETWORK.INodeLicenseDataAreaManagerDM");
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INodeLicenseDataAreaManager#getNodeLicense()
	 */
	public String getNodeLicense() {
		logger.debug("Retrieving the Node License in the RBN999DA Data Area.");

		WrappedAS400 as400 = null;

		try {
			// A borrow failure returns null at once, before the second try, so closeEm is not
			// reached.
			as400 = borrowConnection();
		} catch (Exception ex) {
			logger.debug("Unable to retrieve the Node License.  Unable to get an AS400 connection.", ex);
			return null;
		}

		try {
			CharacterDataArea dataArea = null;
			if (as400 instanceof WrappedAS400Secure) {
				// Path example: library RBNLIB gives /QSYS.lib/RBNLIB.lib/RBN999DA.dtaara.
				dataArea = new CharacterDataArea((SecureAS400) as400, "/QSYS.lib/" + libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			} else {
				dataArea = new CharacterDataArea((AS400) as400, "/QSYS.lib/" + libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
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

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INodeLicenseDataAreaManager#setNodeLicense(java.lang.String)
	 */
	public void setNodeLicense(String nodeLicenseKey) {
		logger.debug("Saving the Node License in the RBN999DA Data Area.");

		WrappedAS400 as400 = null;

		try {
			// Unlike the read, a borrow failure here is only logged, and the method continues into
			// the write attempt.
			as400 = borrowConnection();
		} catch (Exception ex) {
			logger.debug("Unable to save the Node License.  Unable to get an AS400 connection.", ex);
		}

		try {
			CharacterDataArea dataArea = null;
			if (as400 instanceof WrappedAS400Secure) {
				dataArea = new CharacterDataArea((SecureAS400) as400, "/QSYS.lib/" + libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			} else {
				dataArea = new CharacterDataArea((AS400) as400, "/QSYS.lib/" + libraryName + ".lib/" + NODE_LICENSE_DATA_AREA + ".dtaara");
			}

			dataArea.write(nodeLicenseKey);
		} catch (Exception ex) {
			logger.debug("Error saving the Node License.", ex);
		} finally {
			closeEm(as400);
		}
	}

	/**
	 * Accepts null, so it can run in finally even when no connection was obtained.
	 */
	private void closeEm(WrappedAS400 as400) {
		if (as400 != null) {
			releaseConnection(as400);
			as400 = null;
		}
	}
}
