/*
 * Reports whether a shutdown has been requested for the host or for the node by reading one of two
 * character data areas in the configured library on the IBM i system. Both public checks hand off
 * to one private reader. That reader borrows a pooled connection, reads the data area's text and
 * returns the connection in a finally block. Any failure to connect or to read is logged at debug
 * level and reported as no shutdown pending.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.network.core.dm.IShutdownDataAreaManager;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShutdownDataAreaDMAS400 extends AbstractAS400Manager implements IShutdownDataAreaManager {

	private static Logger logger = LogManager.getLogger(ShutdownDataAreaDMAS400.class);

	private String libraryName;
	private static final String NODE_SHUTDOWN_NAME = "RN1099NDA2";
	private static final String HOST_SHUTDOWN_NAME = "RN1099HDA2";
	/**
	 * A data area whose text begins with this character means a shutdown is requested; e.g. "1   "
	 * gives true, while "0" or an empty read gives false.
	 */
	private static final String PERFORM_SHUTDOWN = "1";

	public ShutdownDataAreaDMAS400(String pool, String libraryName) {
		super(pool, libraryName);
		this.libraryName = libraryName;
		setName("NETWORK.IShutdownDataAreaManagerDM");
	}

	public boolean isShutdownHost() {
		return isShutdown(HOST_SHUTDOWN_NAME);
	}

	public boolean isShutdownNode() {
		return isShutdown(NODE_SHUTDOWN_NAME);
	}

	private boolean isShutdown(String dataAreaName) {

		logger.debug("Checking if a shutdown request is pending in the " + dataAreaName + " Data Area.");

		WrappedAS400 as400 = null;

		// A borrow failure returns false before the try below is entered, so no release is
		// attempted for a connection that was never obtained.
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			logger.debug("Unable to check for a shutdown request.  Unable to get an AS400 connection.", ex);
			return false;
		}

		try {
			CharacterDataArea data = null;
			if (as400 instanceof WrappedAS400Secure) {
				// The object path has the form /QSYS.lib/<library>.lib/<name>.dtaara, and the cast
				// matches the secure or plain system type to the wrapper that was borrowed.
				data = new CharacterDataArea((SecureAS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + dataAreaName + ".dtaara");
			} else {
				data = new CharacterDataArea((AS400) as400, "/QSYS.lib/" + this.libraryName + ".lib/" + dataAreaName + ".dtaara");
			}

			String stuff = data.read();
			if (stuff == null) {
				return false;
			}

			if (stuff.length() > 0) {
				return stuff.startsWith(PERFORM_SHUTDOWN);
			} else {
				return false;
			}

		} catch (Exception ex) {
			logger.debug("Error checking for a shutdown request.", ex);
		} finally {
			// Runs on every exit from the try, including the early returns, so the borrowed
			// connection always goes back to the pool.
			closeEm(as400);
		}

		return false;
	}

	private void closeEm(WrappedAS400 as400) {
		if (as400 != null) {
			releaseConnection(as400);
			as400 = null;
		}
	}

}
