/*
 * Starts, ends or resets a remote node using an address and credentials given on each call. Each
 * operation validates its inputs, opens a temporary connection pool to the node, and asks the node
 * which library holds the installed product. It then runs the command from that library through a
 * private ControlAMAS400 subclass, removing the pool and dropping the instance in finally. The
 * forms that take a useSecure flag store it in a field read at pool creation; when the flag is
 * false and the first attempt throws, they flip it and retry once with a secure pool.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.dm.NodeControlAM;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.data.PcmlException;

import javax.security.auth.login.LoginException;

/**
 * This class is used to manage control of a Node.
 * 
 * The library used to start the Node is looked up on the Node, since it 
 * could be different than the Host product library.
 */
public class NodeControlAMAS400 extends AbstractManager implements NodeControlAM {

	public static final String CMD_START = "RBNSTRNODE";
	public static final String CMD_END = "RBNENDNODE";
	public static final String PGM_RESET = "RN1109";

	/**
	 * Holds the node-specific manager only for the length of one operation; each operation sets it
	 * back to null when done.
	 */
	private NodeControlAMAS400Impl myInstance;

	private String address = null;
	private String curUser = null;

	private String networkLibrary = null;

	/**
	 * Read when the temporary pool is created and set by the four-argument operations, so a
	 * three-argument call uses whatever value the last one left (false by default).
	 */
	private boolean useSecure = false;

	public NodeControlAMAS400(String networkLibrary) {
		this.networkLibrary = networkLibrary;
		setName("NETWORK.NodeControlAM");
	}

	private void checkTheInstance(String address, String user, String password) 
		throws ActionFailedException, NotAuthorizedException, LoginException {

		// A null or blank address, user or password fails here, before any pool is opened.
		ValidationHelper.checkForNullAndBlank("Node Address", address);
		ValidationHelper.checkForNullAndBlank("Node User", user);
		ValidationHelper.checkForNullAndBlank("Node User password", password);

		// All three operations clear myInstance when they finish, so an instance is normally
		// rebuilt on each call; the address and user checks apply only while one is still held.
		if (myInstance == null) {
			createTheInstance(address, user, password);
			return;
		}

		if (!address.equals(this.address)) {
			createTheInstance(address, user, password);
			return;
		}

		if (!user.equals(curUser)) {
			createTheInstance(address, user, password);
			return;
		}
	}

	private void createTheInstance(String address, String user, String password) 
		throws ActionFailedException, NotAuthorizedException, LoginException {

		try {
			// Cleared first so that a failed lookup leaves no earlier manager behind.
			myInstance = null;
			myInstance = getNodeControlAMAS400Manager(networkLibrary, address, user, password);
		} catch (ResourceUnavailableException ex) {
			throw new ActionFailedException("Could open connection to the Node " + address, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#startNode(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void startNode(String address, String user, String password, boolean useSecure) 
		throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {

		// Stored before the first attempt so that pool creation inside sees it.
		this.useSecure = useSecure;

		if (useSecure) {
			startNode(address, user, password);
			return;
		}

		// Example: with useSecure false, a plain attempt that throws (for instance a
		// LoginException from pool creation) sets the flag to true and repeats with a secure pool,
		// and an exception from the retry reaches the caller. Any exception triggers the retry,
		// including blank-input validation, which then fails the same way again.
		try {
			startNode(address, user, password);
		} catch (Exception ex) {
			// Invert and try again
			this.useSecure = !useSecure;

			startNode(address, user, password);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#startNode(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void startNode(String address, String user, String password) 
		throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {

		checkTheInstance(address, user, password);

		try {
			// The command is qualified with the library the node reports; for example, a node
			// library NODELIB yields NODELIB/RBNSTRNODE.
			myInstance.executeCmd(myInstance.getLibrary() + "/" + CMD_START, "Starting", "Node");
		} finally {
			// Each start, stop or reset builds its own temporary pool and drops it afterward, so
			// nothing is kept between calls, even when the command throws.
			myInstance.removePool();
			myInstance = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#stopNode(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void stopNode(String address, String user, String password, boolean useSecure) 
		throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {

		this.useSecure = useSecure;

		if (useSecure) {
			stopNode(address, user, password);
			return;
		}

		try {
			stopNode(address, user, password);
		} catch (Exception ex) {
			// Invert and try again
			this.useSecure = !useSecure;

			stopNode(address, user, password);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#stopNode(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void stopNode(String address, String user, String password) 
		throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {

		checkTheInstance(address, user, password);

		try {
			myInstance.executeCmd(myInstance.getLibrary() + "/" + CMD_END, "Ending", "Node");
		} finally {
			myInstance.removePool();
			myInstance = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#resetNode(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void resetNode(String address, String user, String password, boolean useSecure) throws ActionFailedException, NotAuthorizedException,
			LoginException, NotAuthorizedException, ActionFailedException {

		this.useSecure = useSecure;

		if (useSecure) {
			resetNode(address, user, password);
			return;
		}

		try {
			resetNode(address, user, password);
		} catch (Exception ex) {
			// Invert and try again
			this.useSecure = !useSecure;

			resetNode(address, user, password);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.NodeControlAM#resetNode(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void resetNode(String address, String user, String password) throws ActionFailedException, NotAuthorizedException,
			LoginException, NotAuthorizedException, ActionFailedException {

		checkTheInstance(address, user, password);

		try {
			// Reset is a program rather than a command, so it runs through CALL, as in Call
			// NODELIB/RN1109.
			myInstance.executeCmd("Call " + myInstance.getLibrary() + "/" + PGM_RESET, "Resetting", "Node");
		} finally {
			myInstance.removePool();
			myInstance = null;
		}
	}

    private NodeControlAMAS400Impl getNodeControlAMAS400Manager(String dftLibrary, String address, String user, String password) throws ResourceUnavailableException, LoginException {

        String pool = null;
        // Starts as the configured network library but is replaced by the library the node
        // reports; if the lookup fails, an exception is thrown instead of falling back.
        String library = dftLibrary;

        try {
            pool = AS400PoolManager.createTempPool(address, user, password, useSecure);
        } catch (ResourceUnavailableException ex) {
            // A security failure during pool creation is rethrown as LoginException with the
            // cause's message. Other resource failures pass through, and createTheInstance wraps
            // them in ActionFailedException.
            if (ex.getCause() instanceof AS400SecurityException) {
                throw new LoginException(ex.getCause().getMessage());
            } else {
                throw ex;
            }
        }

        try {
            LibraryManager lm = new LibraryManager(pool);

            // The library lookup runs on the node through the new temporary pool.
            library = lm.getLibraryName(InstalledProduct.getApplCode(10));
        } catch (PcmlException ex) {
            throw new ResourceUnavailableException("The Library Manager could not be loaded.", ex);
        }

        return new NodeControlAMAS400Impl(pool, library);
    }

	private class NodeControlAMAS400Impl extends ControlAMAS400 {

		public NodeControlAMAS400Impl(String pool, String networkLibrary) {
			super(pool, networkLibrary, "NETWORK.NodeControlAM");
		}

		/**
		 * Failures are only logged, so removing the pool in a finally block does not replace the
		 * exception from the command.
		 */
		public void removePool() {
			try {
				AS400PoolManager.getInstance().removePool(poolName);
			} catch (Exception ex) {
				logger.debug("The pool " + poolName + " could not be removed.");
			}
		}
	}
}
