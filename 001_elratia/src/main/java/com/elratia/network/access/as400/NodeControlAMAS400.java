/*
 * Starts, ends or resets a node on a remote IBM i host, each through a temporary connection pool.
 * Each three-argument method calls checkTheInstance, which builds a NodeControlAMAS400Impl through
 * getNodeControlAMAS400Manager. That method creates a pool for the address and user, looks up the
 * product library on that host, and the command then runs from that library. After every command a
 * finally block removes the pool and clears myInstance, so each call builds a new connection. The
 * four-argument variants set useSecure, which pool creation reads, and retry a failed plain
 * attempt once over the secure protocol.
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

public class NodeControlAMAS400 extends AbstractManager implements NodeControlAM {
	public static final String CMD_START = "RBNSTRNODE";
	public static final String CMD_END = "RBNENDNODE";
	public static final String PGM_RESET = "RN1109";

	/**
	 * Binds the command helper to one temporary pool and to the library found on the node, and
	 * lets the outer class drop that pool once a command is done.
	 */
	private class NodeControlAMAS400Impl extends ControlAMAS400 {

		public NodeControlAMAS400Impl(String pool, String networkLibrary) {
			super(pool, networkLibrary, "NETWORK.NodeControlAM");
		}

		/**
		 * A removal error is logged at debug and swallowed, so this cleanup in a finally block
		 * never replaces the command's own exception.
		 */
		public void removePool() {
			try {
				AS400PoolManager.getInstance().removePool(poolName);
			} catch (Exception ex) {
				// Just means that the pool could not be removed.
				logger.debug("The pool " + poolName + " could not be removed.");
			}
		}
	}

	/**
	 * Holds the helper only while a command runs and is null between commands.
	 */
	private NodeControlAMAS400Impl myInstance;
	private String address = null;
	private String curUser = null;
	private String networkLibrary = null;
	/**
	 * Read by getNodeControlAMAS400Manager when the pool is created, so it must be set before
	 * checkTheInstance runs.
	 */
	private boolean useSecure = false;

	public NodeControlAMAS400(String networkLibrary) {
		this.networkLibrary = networkLibrary;
		setName("NETWORK.NodeControlAM");
	}

	/**
	 * All three values must be non-null and non-blank. A new helper is then built when none
	 * exists, or when the address or user differs from the stored values.
	 */
	private void checkTheInstance(String address, String user, String password) throws ActionFailedException, NotAuthorizedException, LoginException {
		ValidationHelper.checkForNullAndBlank("Node Address", address);
		ValidationHelper.checkForNullAndBlank("Node User", user);
		ValidationHelper.checkForNullAndBlank("Node User password", password);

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

	private void createTheInstance(String address, String user, String password) throws ActionFailedException, NotAuthorizedException, LoginException {
		try {
			// If we create a new one of these then we should reset the old to null to get it GC'ed later.
			myInstance = null;
			myInstance = getNodeControlAMAS400Manager(this.networkLibrary, address, user, password);
		} catch (ResourceUnavailableException ex) {
			throw new ActionFailedException("Could open connection to the Node " + address, ex);
		}
	}

	/**
	 * With useSecure true, only the secure attempt is made. With false, a failed plain attempt is
	 * retried once with useSecure flipped to true, and an error from that retry propagates. For
	 * example, if the plain pool cannot be created, the second call creates a secure pool instead.
	 */
	public void startNode(String address, String user, String password, boolean useSecure) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		this.useSecure = useSecure;
		if (useSecure) {
			startNode(address, user, password);
			return;
		}
		try {
			startNode(address, user, password);
		} catch (Exception ex) {
			// try with the other protocol ...
			this.useSecure = !useSecure;
			startNode(address, user, password);
		}
	}

	/**
	 * Runs library/RBNSTRNODE, where library is the name looked up on the node rather than the
	 * constructor's networkLibrary.
	 */
	public void startNode(String address, String user, String password) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		checkTheInstance(address, user, password); // Sets up connection

		try {
			myInstance.executeCmd(myInstance.getLibrary() + "/" + CMD_START, "Starting", "Node");
		} finally {
			// The pool is removed once the command finishes, whether or not executeCmd throws.
			myInstance.removePool();
			myInstance = null;
		}
	}

	/**
	 * Same secure-fallback pattern as startNode, wrapped around the end command.
	 */
	public void stopNode(String address, String user, String password, boolean useSecure) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		this.useSecure = useSecure;
		if (useSecure) {
			stopNode(address, user, password);
			return;
		}
		try {
			stopNode(address, user, password);
		} catch (Exception ex) {
			// try with the other protocol ...
			this.useSecure = !useSecure;
			stopNode(address, user, password);
		}
	}

	public void stopNode(String address, String user, String password) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		checkTheInstance(address, user, password); // Sets up connection

		try {
			// Runs library/RBNENDNODE, with the same cleanup as startNode.
			myInstance.executeCmd(myInstance.getLibrary() + "/" + CMD_END, "Ending", "Node");
		} finally {
			myInstance.removePool();
			myInstance = null;
		}
	}

	/**
	 * Same secure-fallback pattern as startNode, wrapped around the reset program.
	 */
	public void resetNode(String address, String user, String password, boolean useSecure) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		this.useSecure = useSecure;
		if (useSecure) {
			resetNode(address, user, password);
			return;
		}
		try {
			resetNode(address, user, password);
		} catch (Exception ex) {
			// try with the other protocol ...
			this.useSecure = !useSecure;
			resetNode(address, user, password);
		}
	}

	public void resetNode(String address, String user, String password) throws ActionFailedException, NotAuthorizedException, LoginException, NotAuthorizedException, ActionFailedException {
		checkTheInstance(address, user, password); // Sets up connection

		try {
			// Unlike start and end, this issues a CALL of program RN1109; a looked-up library LIB
			// gives "Call LIB/RN1109".
			myInstance.executeCmd("Call " + myInstance.getLibrary() + "/" + PGM_RESET, "Resetting", "Node");
		} finally {
			myInstance.removePool();
			myInstance = null;
		}
	}

	/**
	 * If pool creation fails with an AS400SecurityException as the cause, it becomes a
	 * LoginException carrying the cause's message; other failures are rethrown unchanged.
	 * dftLibrary is only the starting value, because a successful lookup replaces it. A
	 * PcmlException from the lookup is wrapped in ResourceUnavailableException.
	 */
	private NodeControlAMAS400Impl getNodeControlAMAS400Manager(String dftLibrary, String address, String user, String password) throws ResourceUnavailableException, LoginException {
		String pool = null;
		String library = dftLibrary;
		try {
			pool = AS400PoolManager.createTempPool(address, user, password, this.useSecure);
		} catch (ResourceUnavailableException ex) {
			if (ex.getCause() instanceof AS400SecurityException) {
				throw new LoginException(ex.getCause().getMessage());
			} else {
				throw ex;
			}
		}

		try {
			LibraryManager lm = new LibraryManager(pool);
			library = lm.getLibraryName(InstalledProduct.getApplCode(10));
		} catch (PcmlException ex) {
			throw new ResourceUnavailableException("The Library Manager could not be loaded.", ex);
		}
		return new NodeControlAMAS400Impl(pool, library);
	}
}
