package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.INetworkDateManager;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AS/400 implementation of INetworkDateManager that converts a YMD date to the system date format.
 */
public class NetworkDateDMAS400 extends AbstractProgramCallManager implements INetworkDateManager {

	/**
	 * Converts a YMD date to the node's system date format by calling RBN009 in the Network Node
	 * library.
	 */
	private static Logger logger = LogManager.getLogger(NetworkDateDMAS400.class);

	// parameter 1: parameter list to use from the pcml file.
	private static final String PCML_FILE = "com.elratia.network.access.as400.NetworkDateDMAS400";

	/**
	 * Constructor to set the necessary information.
	 *
	 * @param nameOfPool The name of the pool this instance should borrow AS400's from.
	 * @throws PcmlException
	 */
	public NetworkDateDMAS400(String nameOfPool, String networkLibrary) throws PcmlException {
		super(NetworkDateDMAS400.PCML_FILE, nameOfPool, networkLibrary);
		this.setName("COMMON.NetworkDateManager");
	}

	/**
	 * Interface method for converting a YMD date to the current system (node) format.
	 *
	 * @param dateYMDFormat A String representing the date in YMD format.
	 * @return A String representing the date in the target system format.
	 * @throws ResourceUnavailableException if communication with the NOD system fails.
	 */
	@Override
	public String getDateSystemFormat(String dateYMDFormat) throws ResourceUnavailableException {
		// Borrow a connection from the pool
		final WrappedAS400 as400 = borrowConnection();

		// We need to know in which node library the node resides
		final String app = "NOD";

		String libraryName = null;

		try {
			LibraryManager libMgr = new LibraryManager(poolName);
			libraryName = libMgr.getLibraryName(app);
			logger.trace("Found Network Node library name " + libraryName);
		} catch (PcmlException ex) {
			logger.debug("Couldn't get a library manager.", ex);
			// Fall back to the default Network Node library
			libraryName = "RBTNETNODE";
			logger.debug("Using default library " + libraryName);
		} catch (Exception ex) {
			logger.debug("Couldn't find a library for product code " + app, ex);
			// There was a problem finding the library from the DB,
			// so fall back to the default Network Node library
			libraryName = "RBTNETNODE";
			logger.debug("Using default library " + libraryName);
		}

		// Use a pcml to call the program
		try {
			synchronized (pcml) {

				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath("RBN009", "/QSYS.lib/" + libraryName + ".lib/RBN009.pgm");

				pcml.setValue("RBN009.@@FMT", "YMD");
				pcml.setValue("RBN009.@@DATE", dateYMDFormat);
				// Six blanks set the output field to a known value before the call, so a previous
				// caller's result never leaks out through the shared pcml.
				pcml.setValue("RBN009.@@SYSD", "      ");

				doCall("RBN009");
				// The result is read while still holding the lock, before another thread can reuse
				// the document; trailing and leading blanks are removed.
				String data = (String) pcml.getValue("RBN009.@@SYSD");
				data = data.trim();

				return data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			} else {
				throw new ResourceUnavailableException("Unable to convert date to current system format", ex);
			}
		} finally {
			releaseConnection(as400);
		}
	}
}
