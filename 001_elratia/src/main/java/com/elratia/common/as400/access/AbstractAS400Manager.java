/*
 * Hands out IBM i server connections, each taken from the pool named by poolName or built for one
 * user, and gives them back. Before a pooled connection is returned it is checked, its CCSID
 * settings are adjusted, and its ASP group and library list are applied. The identity-based paths
 * look up the stored identity, decode its password, and then either swap a pooled connection to
 * that user or open a dedicated one-time-use connection. Static helpers run commands and programs
 * on a connection and turn server messages into CommandExecutionMessage objects. Every connection
 * obtained here should be handed back through releaseConnection.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.ex.CommandCallException;
import com.elratia.common.as400.ex.CommandCallSecurityException;
import com.elratia.common.as400.ex.CommandExecutionMessage;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.InvalidIdentityException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.MissingIdentityException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.UserIdentityAM;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.SecureAS400;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.pool.ObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses get connections from the borrowConnection or create methods and give each one back
 * through releaseConnection; the settings held in these fields apply to every later borrow.
 */
public abstract class AbstractAS400Manager extends AbstractManager {
	private static final Logger logger = LogManager.getLogger(AbstractAS400Manager.class);

	/**
	 * Always holds the result of ASP.validateAspGroup; setupUserLibl treats null, blank and
	 * "*CURUSR" as unset and handles "*NONE" on its own.
	 */
	protected String aspGroup = null;
	protected String poolName;

	/**
	 * Trimmed and upper-cased, or null when none was given; blank input is kept as an empty
	 * string, which releaseConnection skips but setupUserLibl still adds when no library list is
	 * set.
	 */
	protected String productLibrary = null;

	/**
	 * When set, this list takes the place of productLibrary at the front of every library list
	 * built in setupUserLibl.
	 */
	private OS400LibraryList libraryList = null;

	/**
	 * Zero means no override, so a CCSID saved on the connection is restored instead; any other
	 * value makes each borrow run CHGJOB on the command server job when needed.
	 */
	private int commandServerOverrideCcsid;

    /**
     * When true, each borrow sets the Toolbox object's CCSID to the user's CCSID, and one-time
     * connections are forced to use sockets.
     */
    private boolean overrideAS400ObjectCcsid;

    /**
     * Same as the three-argument constructor with no product library and no ASP group.
     */
    public AbstractAS400Manager(String nameOfPool) {
		this(nameOfPool, (String) null);
	}

	/**
	 * Same as the three-argument constructor with no ASP group.
	 */
	public AbstractAS400Manager(String nameOfPool, String prdLibrary) {
		this(nameOfPool, prdLibrary, (String) null);
	}

	public AbstractAS400Manager(String nameOfPool, String prdLibrary, String aspGroup) {
		super();

		this.poolName = nameOfPool;

		if (prdLibrary != null) {
			// Get the library name in upper case and strip off any
			// extraneous white space!
			productLibrary = prdLibrary.trim().toUpperCase();

			// A blank name only skips the trace line; the empty string is still stored.
			if (productLibrary.length() > 0) {
				logger.trace("PCML Product Library was specified: " + productLibrary);
			}
		} else {
			productLibrary = null;
		}

		// Passes through the validator, so a null argument gives whatever ASP.validateAspGroup
		// returns for null.
		setAspGroup(aspGroup);
	}

	public void setAspGroup(String aspGroupIn) {
		this.aspGroup = ASP.validateAspGroup(aspGroupIn);
	}

	public void setLibraryList(OS400LibraryList libl) {
		libraryList = libl;
	}

	public OS400LibraryList getLibraryList() {
		return libraryList;
	}

    private boolean isOverrideAS400ObjectCcsid() {
        return overrideAS400ObjectCcsid;
    }

    /**
     * Borrows from the named pool, marks the connection open, applies the CCSID adjustments and
     * then the manager-level library list with no user libraries. Callers that work for a specific
     * user call setupUserLibl again afterwards.
     */
    protected WrappedAS400 borrowConnection() throws ResourceUnavailableException {

        ObjectPool pool = AS400PoolManager.getInstance().getPool(this.poolName);

        // A missing pool is reported as an unavailable resource instead of failing later with a
        // null pointer.
        if (pool == null) {
            throw new ResourceUnavailableException("Could not connect to  the AS400 Object Pool: " + this.poolName,
                                                       null);
        }

        WrappedAS400 as400 = null;

        try {
            as400 = (WrappedAS400) pool.borrowObject();

            if (logger.isTraceEnabled()) {
                logCaller(as400, "borrowed");
            }

            // a connection checked out of the pool should never be closed!
            as400.setIsClosed(false);

        } catch (Exception ex) {
            // Borrow failures, including a failed cast to WrappedAS400, are wrapped together with
            // the pool name.
            throw new ResourceUnavailableException("Could not retrieve a connection from pool: " + this.poolName, ex);
        }

        // If the CCSID or library list setup throws, for example when the connection has lost its
        // command server, the finally block hands the connection back. Without it the pool would
        // lose a slot on every failed setup.
        boolean ready = false;
        try {
            performCcsidAdjustments(as400);
            setupUserLibl(as400, null);
            ready = true;
        } finally {
            if (!ready) {
                releaseConnection(as400);
            }
        }

        return as400;
    }

    /**
     * Works on the command server connection, so it fails at once with IllegalStateException if
     * that service is not connected.
     */
    private void performCcsidAdjustments(WrappedAS400 as400) {
        validateCommandServerConnection(as400);
        //
        // Set the CCSID filters on the IBM Toolbox object itself. 0 means reset to default behavior.
        //
        as400.setAs400ObjectOverrideCcsid(0);
        // The override is reset to 0 on every borrow, so a value left from an earlier borrower is
        // dropped when this manager's flag is off or the CCSIDs already match.
        if (isOverrideAS400ObjectCcsid()) {
            int ccsidOfUser = CcsidManager.ccsidOfUser();
            if (ccsidOfUser != as400.getCcsid()) {
                as400.setAs400ObjectOverrideCcsid(ccsidOfUser);
            }
        }

        // Either overrides or restores. For example, with an override of 500 on a job running 37,
        // CHGJOB sets 500 and saves 37; a later borrow by a manager whose override is 0 sees the
        // saved 37, runs CHGJOB CCSID(37) and clears the saved value.
        if (commandServerOverrideCcsid != 0) {
            overrideCommandServerCcsidIfNecessary(as400);
        } else if (as400.getCommandServerCcsidToRestore() != 0) {
            restoreCommandServerCcsid(as400);
        }
    }

    /**
     * Creates a CommandCall that matches the connection type, reads the current CCSID of the
     * server job, and changes it only when the rules below say so.
     */
    private void overrideCommandServerCcsidIfNecessary(WrappedAS400 as400) {
        // Create a command call object that we can use for several steps in this method. 
        CommandCall cmdCall = null;
        if(as400 instanceof WrappedAS400Secure) {
            cmdCall = new CommandCall((SecureAS400)as400);
        } else {
            cmdCall = new CommandCall((AS400)as400);
        }
        // Throws RuntimeException if the server job cannot be obtained; that exception comes from
        // outside the try block, so it is not rewrapped below.
        Job commandServerJob = getCommandServerJob(cmdCall, as400);

        // Compare the current CCSID of the Remote Command Server job
        // with the configured override CCSID.
        try {
            int currentCcsidOfCmdServer = commandServerJob.getCodedCharacterSetID();

            // 37 and 65535 are accepted in place of each other. With an override of 37, a job at
            // 65535 or 37 is left alone and a job at 500 is changed. With an override of 1208,
            // only a job already at 1208 is left alone.
            switch (commandServerOverrideCcsid) {
                // Special case: CCSID 37.
                case 37:
                    // Avoid changing the CCSID if the current CCSID is the override value
                    // or if it's 65535.
                    if ( (currentCcsidOfCmdServer != commandServerOverrideCcsid) &&
                         (currentCcsidOfCmdServer != 65535) ) {
                        changeCmdServerJobCcsid(cmdCall, commandServerOverrideCcsid, as400);
                    }
                    break;
                case 65535:
                    // Avoid changing the CCSID if the current CCSID is the override value
                    // or if it's 37.
                    if ( (currentCcsidOfCmdServer != commandServerOverrideCcsid) &&
                         (currentCcsidOfCmdServer != 37) ) {
                        changeCmdServerJobCcsid(cmdCall, commandServerOverrideCcsid, as400);
                    }
                    break;
                // Default: Override to a specific CCSID. Change only if the
                // CCSIDs are different.
                default:
                if (currentCcsidOfCmdServer != commandServerOverrideCcsid) {
                    changeCmdServerJobCcsid(cmdCall, commandServerOverrideCcsid, as400);
                }
                break;
            }
        } catch (Exception ex) {
            // Any failure, including one from CHGJOB, is rethrown unchecked with the job's name,
            // so borrowConnection's finally block releases the connection.
            String errText = MessageUtil.formatMsg("Error while attempting to change the CCSID of Job {0}.",
                                                   commandServerJob.toString());
            throw new RuntimeException(errText, ex);
        }
    }

    /**
     * Reads the job CCSID again just before the change, so the value saved for restoring is the
     * one actually replaced. It is stored only after runCommand returns without throwing.
     */
    private void changeCmdServerJobCcsid(CommandCall cmdCall, int overrideCcsid, WrappedAS400 as400)
    throws Exception {
        Job commandServerJob = getCommandServerJob(cmdCall, as400);
        int currentCcsidOfCmdServer = commandServerJob.getCodedCharacterSetID();
        logger.trace(MessageUtil.formatMsg("Changing the CCSID of Remote Command Server Job {0} from {1} to {2}.",
                                           commandServerJob.toString(),
                                           Integer.toString(currentCcsidOfCmdServer),
                                           Integer.toString(overrideCcsid)));
        // Builds, for example, "CHGJOB CCSID(500)" for an override of 500.
        String cmd = MessageUtil.formatMsg("CHGJOB CCSID({0})", Integer.toString(overrideCcsid));
        runCommand(cmd, cmdCall, as400);
        as400.setCommandServerCcsidToRestore(currentCcsidOfCmdServer);
    }

    /**
     * Sets the job back to the CCSID that an earlier override saved on the connection.
     */
    private void restoreCommandServerCcsid(WrappedAS400 as400) {
        // Create a command call object that we can use for several steps in this method. 
        CommandCall cmdCall = null;
        if(as400 instanceof WrappedAS400Secure) {
            cmdCall = new CommandCall((SecureAS400)as400);
        } else {
            cmdCall = new CommandCall((AS400)as400);
        }
        try {
            String cmd = MessageUtil.formatMsg("CHGJOB CCSID({0})",
                                               Integer.toString(as400.getCommandServerCcsidToRestore()));
            runCommand(cmd, cmdCall, as400);
            // Clearing the saved value after the command runs stops later borrows from restoring
            // again; if the command throws, the value stays and the restore is tried again on the
            // next borrow.
            as400.setCommandServerCcsidToRestore(0);
        } catch (Exception ex) {
            // The job is fetched only to name it in the error; if that fetch also fails, its own
            // RuntimeException replaces this one.
            Job commandServerJob = getCommandServerJob(cmdCall, as400);
            String errText = MessageUtil.formatMsg("Error while attempting to change the CCSID of Job {0}.",
                                                   commandServerJob.toString());
            throw new RuntimeException(errText, ex);
        }
    }

    /**
     * Checks the connection first, so a closed command service fails with IllegalStateException
     * instead of a connect attempt inside getServerJob.
     */
    private static Job getCommandServerJob(CommandCall cmdCall, WrappedAS400 as400) {
        validateCommandServerConnection(as400);
        try {
            return cmdCall.getServerJob();
        } catch (Exception ex) {
            String errText = MessageUtil
.formatMsg( "Error while attempting to retrieve the Command Server Job information associated with {0}.",
                cmdCall.getSystem().toString());
            throw new RuntimeException(errText, ex);
        }
    }

    /**
     * Uses the wrapper as a SecureAS400 or AS400 object depending on its type; service 2 is the
     * one the error text names as the Command Server.
     */
    private static void validateCommandServerConnection(WrappedAS400 as400) {
        boolean connected = false;
        if(as400 instanceof WrappedAS400Secure) {
            connected = ((SecureAS400)as400).isConnected(2);
        } else {
            connected = ((AS400)as400).isConnected(2);
        }
        if (!connected) {
            String errText = MessageUtil.formatMsg("{0} has no connection to a Command Server.", as400.toString());
            throw new IllegalStateException(errText);
        }
    }

    /**
     * Builds a new list on every call and hands it to the connection, so repeated calls replace
     * the list instead of adding to it. Libraries go in this order: productLibrary, only when no
     * manager list is set; then the manager list; then userLibs.
     */
    private void setupUserLibl(WrappedAS400 as400, OS400LibraryList userLibs) throws ResourceUnavailableException {

		OS400LibraryList libl = new OS400LibraryList();

		// Safely/absolutely set the ASP group value on the AS/400 connection
		// instance using the manager's value rather than allowing something
		// "else" to set it...
		if ((aspGroup != null) && (aspGroup.trim().length() > 0) && !aspGroup.equals("*CURUSR")) {
			// "*NONE" leaves the connection's ASP group untouched and adds no ASP group to the
			// list.
			if ("*NONE".equals(aspGroup)) {
				logger.debug("ASP Group is *NONE.");
			} else {
				as400.setASPGroup(aspGroup);
				libl.setAspGroup(aspGroup);
				logger.debug("ASP Group is " + aspGroup);
			}
		} else if ((as400.getAspGroup() != null) && !as400.getAspGroup().equals("*NONE")) {
			libl.setAspGroup(as400.getAspGroup());
			logger.debug("ASP Group is " + as400.getAspGroup());
		}

		if ((this.libraryList == null) && (this.productLibrary != null)) {
			libl.addLibrary(this.productLibrary);
		}

		if (this.libraryList != null)
			libl.appendLibraryList(this.libraryList);

		if (userLibs != null)
			libl.appendLibraryList(userLibs);

		as400.setupUserLibl(libl);
	}

	/**
	 * Resolves the identity, then either opens a dedicated connection, returns a pooled one as it
	 * is, or swaps a pooled one to the user. Any failure on the swap path falls back to a
	 * dedicated connection. In every case the identity's library list and ASP group are applied
	 * last.
	 */
	protected WrappedAS400 borrowConnection(UserIdentity identity) throws ResourceUnavailableException {
		// Rejects a null identity before the pool is looked up.
		ValidationHelper.checkForNull("UserIdentity", identity);

		String username = null;
		char[] password = null;

		UserIdentity localIdentity = identity;

		// We need this information later (if we're going to do non-swap
		// stuff...
		AS400ObjectPool pool = (AS400ObjectPool) AS400PoolManager.getInstance().getPool(this.poolName);

		// Credentials are resolved only for a real user on a pool that is not direct-connect;
		// otherwise username stays null and no swap is tried.
		if (!identity.equals(UserIdentity.NO_USER_SPECIFIED) && !pool.getDescriptor().getDirectConnectPool()) {
			// If the user specified anything other than *NONE, and it's not a
			// direct connect pool, we'll need to make sure the user is valid
			// before any swapping or connecting goes down.

			localIdentity = findIdentity(identity);
			username = localIdentity.getName().toUpperCase();

			// Now, get the decoded (ready to use) password
			password = decodePassword(localIdentity);
		}

		// Pools that forbid swapping always get a connection built for this user;
		// createConnectionForUser itself falls back to borrowing when no user is given.
		if (pool.getDescriptor().getProhibitSwapping()) {
			logger.trace("AS400 user swapping is prohibited, creating a new connection for a user.");
			return setupLiblAndASP(createConnectionForUser(localIdentity), localIdentity);
		} else {
			WrappedAS400 as400 = null;

			try {
				// A little extra work to get a connection with a common library
				// list setup.
				as400 = borrowConnection();

				// Swapping is not prohibited, so simply borrow a connection
				// from the pool.

				if (pool.getDescriptor().getDirectConnectPool()) {
					// In that case, there's no swapping to consider
					// (connecting as *NONE), so just return the object...
					return setupLiblAndASP(as400, localIdentity);
				}

				if (username != null) {
					// The token is made from the decoded password on the borrowed connection and
					// then used to swap that same connection to the user.
					byte[] token = PCMLUtil.generateToken(as400, username, password);
					boolean ok = PCMLUtil.swap(as400, token);

					// The connection is closed before the throw, and the catch below then closes
					// it again and falls back to a new connection.
					if (!ok) {
						as400.close();
						throw new ResourceUnavailableException("Could not swap to user " + username + " on server "
								+ localIdentity.getSystem(), null);
					}

					// Marks the identity's password as checked, the same value findIdentity sets
					// after a successful validation.
					localIdentity.setPasswordState(1);

					if (logger.isTraceEnabled()) {
						logger.trace("Swapped AS400 connection to user " + username);
					}
				}

				return setupLiblAndASP(as400, localIdentity);
			} catch (Exception ex) {
				// Any failure while borrowing or swapping falls back to a new
				// connection for the user.

				// First start by closing the existing (swapped) connection...
				if (as400 != null) {
					try {
						as400.close();
					} catch (Exception ignored) {
					}
				}

				// localIdentity can be NO_USER_SPECIFIED here when the failure happened before any
				// swap, in which case username is null in this message.
				logger.debug("Unable to swap to user " + username + " on server " + localIdentity.getSystem(), ex);

				// We'll just create a new one, based on the username...
				return setupLiblAndASP(createConnectionForUser(localIdentity), localIdentity);
			}
		}
	}

	/**
	 * The identity's "os400.asp_group" attribute wins over its own getAspGroup value.
	 * setupUserLibl then runs with the identity's library list, and the manager's aspGroup
	 * overrides the connection's group whenever it is set and is not "*CURUSR" or "*NONE".
	 */
	private WrappedAS400 setupLiblAndASP(WrappedAS400 as400, UserIdentity identity) throws ResourceUnavailableException {
		if (identity != null) {
			OS400LibraryList usrLibList = (OS400LibraryList) identity.getAttribute("os400.library_list");
			String aspGroupName = (String) identity.getAttribute("os400.asp_group");

			if (aspGroupName == null)
				aspGroupName = identity.getAspGroup();

			as400.setASPGroup(aspGroupName);
			setupUserLibl(as400, usrLibList);
		}

		return as400;
	}

	/**
	 * Based on the identity passed in, attempts to find the user identity to use for the connection.
	 * 
	 * @param identity
	 *            The previous user identity requested for the connection
	 * @return A UserIdentity that can/should be used for the connection
	 */
	protected final UserIdentity findIdentity(UserIdentity identity) throws ResourceUnavailableException {
		UserIdentity localIdentity = identity;

		// Looked up by registry name, so a missing UserIdentityAM fails here instead of returning
		// null.
		UserIdentityAM uidyAM = (UserIdentityAM) ManagerRegistry.getManagerOrFail("COMMON.UserIdentityAM");

		try {
			localIdentity = uidyAM.findIdentity(localIdentity, this.poolName);
		} catch (ActionFailedException ex) {
			throw new ResourceUnavailableException("An error occurred while looking up the user identity.", ex);
		}

		// The exception names the system; "localhost" is kept when the name lookup fails.
		if (localIdentity == null) {
			// That's a big problem...
			String systemName = "localhost";

			try {
				AS400CommonPCMLManager nameMgr = (AS400CommonPCMLManager) ManagerRegistry
						.getManagerOrFail("COMMON.IAS400CommonPCMLManager");
				systemName = nameMgr.retrieveSystemName();
			} catch (Exception ex) {
				logger.debug("Unable to look up the local system's name", ex);
			}

			throw new MissingIdentityException(systemName);
		}

		// Now... what we want to know is: Does 400 know about this user...
		String username = localIdentity.getName().toUpperCase();

		// A password state of 0 triggers a sign-on check against localhost: a null result from
		// validateUser sets 1, anything else sets -1. An exception from the check leaves the state
		// at 0, so the identity is returned unchecked.
		if (localIdentity.getPasswordState() == 0) {
			// We need to see if 400 thinks this user is valid... we'll try to
			// decode the password and validate
			// against the localhost...
			char[] password = decodePassword(localIdentity);

			AS400LoginHandlerAM mgr = new AS400LoginHandlerAM("localhost");

			try {
				if (mgr.validateUser(username, password) == null)
					localIdentity.setPasswordState(1);
				else
					localIdentity.setPasswordState(-1);
			} catch (Exception ignored) {
			}
		}

		// Here, we'll throw an exception if the user is invalid...
		if (localIdentity.getPasswordState() == -1) {
			throw new InvalidIdentityException(localIdentity);
		}

		return localIdentity;
	}

	/**
	 * Helper method that allows for some consolidation of the password decoding!
	 */
	private final char[] decodePassword(UserIdentity identity) throws ResourceUnavailableException {
		// The stored password is decoded from Base64 into a char array through EncryptUtilAM.
		EncryptUtilAM encryptMgr = (EncryptUtilAM) ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");

		try {
			return encryptMgr.decodeBase64ToChar(identity.getEncryptedPassword());
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to decode the password for user " + identity.getName()
					+ " for server " + identity.getSystem(), ex);
		}
	}

	/**
	 * Tries a SecureAS400 sign-on first and falls back to a plain AS400 only when the pool does
	 * not require secure connections. The result is marked one-time use and is not placed in the
	 * pool, has no CCSID adjustments and gets no library list. A missing user or a direct-connect
	 * pool is served by an ordinary borrow instead.
	 */
	protected WrappedAS400 createOneTimeUseConnection(UserIdentity identity) throws ResourceUnavailableException {
		UserIdentity localIdentity = identity;

		ValidationHelper.checkForNull("UserIdentity", localIdentity);

		if (localIdentity.equals(UserIdentity.NO_USER_SPECIFIED)) {
			return borrowConnection();
		}

		AS400ObjectPool pool = (AS400ObjectPool) AS400PoolManager.getInstance().getPool(this.poolName);

		if (pool.getDescriptor().getDirectConnectPool()) {
			return borrowConnection();
		}

		localIdentity = findIdentity(localIdentity);

		String username = localIdentity.getName().toUpperCase();
		char[] password = decodePassword(localIdentity);

		String serverAddress = pool.getFactory().getServerAddress();

		WrappedAS400 as400 = null;

		try {
			logger.debug("** Creating a Secure AS400");
			as400 = new WrappedAS400Secure(serverAddress, username);
			((SecureAS400)as400).setPassword(new String(password));
            // With the CCSID override on, the connection is set to use sockets before sign-on is
            // checked.
            if (isOverrideAS400ObjectCcsid()) {
                ((SecureAS400)as400).setMustUseSockets(true);
            }
			((SecureAS400)as400).validateSignon();
		} catch (Exception ex) {
			// On pools that require secure connections, a failed secure sign-on is final and no
			// plain connection is tried.
			if (pool.getDescriptor().getUseSecure()) {
				throw new ResourceUnavailableException(MessageUtil.formatMsg(
						"Error trying to create a one-time use connection for user {0} on server {1}. Unable to validate the user.",
						username, localIdentity.getSystem()), ex);
			}
			logger.debug("** Creating non-Secure AS400.");
			as400 = new WrappedAS400NonSecure(serverAddress, username);
			((AS400)as400).setPassword(new String(password));
            if (isOverrideAS400ObjectCcsid()) {
                ((AS400)as400).setMustUseSockets(true);
            }
			// Try again but this time nonsecure (AS400)
			try {
				((AS400)as400).validateSignon();
			} catch (Exception ex2) {
				String errorText = MessageUtil
						.formatMsg(
								"Error trying to create a one-time use connection for user {0} on server {1}. Unable to validate the user.",
								username, localIdentity.getSystem());
				throw new ResourceUnavailableException(errorText, ex2);
			}
		}

		// Turns off the sign-on dialogs; a vetoed property change is ignored because sign-on has
		// already been checked.
		try {
			if(as400 instanceof WrappedAS400Secure) {
				((SecureAS400)as400).setGuiAvailable(false);				
			} else {
				((AS400)as400).setGuiAvailable(false);
			}
		} catch (PropertyVetoException ignored) {
		}
		// This is a static Toolbox setting, so it applies to every AS400 object in the JVM, not
		// just this connection.
		AS400.setPasswordExpirationWarningDays(-1);
		// Records on the wrapper that this connection is for one use only.
		as400.setOneTimeUse(true);
		logCaller(as400, "one-time-use created");

		return as400;
	}

	/**
	 * Builds a dedicated connection through the pool's factory with the user's decoded
	 * credentials. A missing user or a direct-connect pool is served by an ordinary borrow
	 * instead. Callers here wrap the result in setupLiblAndASP, since the factory result has no
	 * library list applied.
	 */
	protected WrappedAS400 createConnectionForUser(UserIdentity identity) throws ResourceUnavailableException {

		logger.debug("Creating a new connection for user: " + identity.getName());

		UserIdentity localIdentity = identity;

		ValidationHelper.checkForNull("UserIdentity", localIdentity);

		String username = null;
		char[] password = null;

		if (localIdentity.equals(UserIdentity.NO_USER_SPECIFIED)) {
			return borrowConnection();
		}

		// We access the pool, first and foremost to see if this pool is a
		// direct connect pool. If so, we just return a borrowed
		// connection as-is.
		AS400ObjectPool pool = (AS400ObjectPool) AS400PoolManager.getInstance().getPool(this.poolName);

		if (pool.getDescriptor().getDirectConnectPool()) {
			return borrowConnection();
		}

		localIdentity = findIdentity(localIdentity);

		username = localIdentity.getName().toUpperCase();
		password = decodePassword(localIdentity);

		// The pool is looked up again by name after the identity lookup.
		pool = (AS400ObjectPool) AS400PoolManager.getInstance().getPool(this.poolName);

		AS400ConnectionFactory factory = pool.getFactory();

		WrappedAS400 as400 = null;

		try {
			// The factory receives the upper-cased user name and the password as a String.
			as400 = (WrappedAS400) factory.makeObject(username, new String(password));
			as400.setOneTimeUse(true);
			logCaller(as400, "one-time-use created");
		} catch (Exception ex) {
			// Error creating new connection for user...

			if (as400 != null) {
				try {
					as400.close();
				} catch (Exception ignored) {
				}
			}

			// Any factory failure is reported as a failed swap for this user and server.
			throw new ResourceUnavailableException("Unable to swap to user " + username + " on server "
					+ localIdentity.getSystem(), ex);
		}

		return as400;
	}

	/**
	 * Releases without removing the product library.
	 */
	protected void releaseConnection(WrappedAS400 as400) {
		releaseConnection(as400, false);
	}

	/**
	 * When asked, removes productLibrary from the job's library list first; a failed RMVLIBLE is
	 * only traced. The close itself logs and swallows errors, so releasing never throws and a null
	 * connection is ignored.
	 */
	protected void releaseConnection(WrappedAS400 as400, boolean removePrdLib) {
		if (as400 == null)
			return;

		if (removePrdLib && (productLibrary != null) && (productLibrary.trim().length() > 0)) {
			try {
				String cmd = "RMVLIBLE LIB(" + productLibrary + ")";
				CommandCall cc = null;
				if(as400 instanceof WrappedAS400Secure){
					cc = new CommandCall((SecureAS400)as400, cmd);
				} else {
					cc = new CommandCall((AS400)as400, cmd);
				}
				cc.run();
			} catch (Exception ignored) {
				String error = "Error removing product library (" + productLibrary + ") when releasing " + "connection: "
						+ ignored.getMessage();
				logger.trace(error);
			}
		}

		try {
			WrappedAS400 wrapper = as400;
			wrapper.close();
		} catch (Exception ex) {
			// Swallow the exception...
			logger.debug("Exception thrown when releasing an AS400 connection to pool: " + this.poolName, ex);
		}
	}

	/**
	 * Logs nothing unless trace is on. Otherwise it logs the connection's identity hash, the
	 * event, the pool's active/total/max counts, the command server job, and the first stack frame
	 * outside this class and the wrapper classes. For example: "AS400 Connection 12345 borrowed
	 * (3/5/10) Job 123456/USER/NAME" followed by the caller frame.
	 */
	static void logCaller(WrappedAS400 as400, String what) {

		if (!logger.isTraceEnabled()) {
			return;
		}

		boolean foundOurself         = false;
		boolean startedCommandServer = false; // Updated later.

		Throwable t = new Throwable("Stack trace");

		StackTraceElement[] stackTrace = t.getStackTrace();

		for (int i = 0; i < stackTrace.length; i++) {
			String className = stackTrace[i].getClassName();

			// The top frame belongs to logCaller itself, so foundOurself is set at once; the loop
			// then skips frames of this class and of any class whose name contains "WrappedAS400".
			if (className.indexOf("AbstractAS400Manager") > -1) {
				foundOurself = true;
			}

			if ((className.indexOf("AbstractAS400Manager") > -1) || (className.indexOf("WrappedAS400") > -1)) {
				continue;
			}

			if (foundOurself) {
				AS400ObjectPool pool = as400.getPool();

				int poolSize = 0;
				int numActive = 0;
				int maxActive = 0;

				// Counts stay 0 when the connection has no pool, for example a one-time-use
				// connection.
				if (pool != null) {
					poolSize = pool.getNumActive() + pool.getNumIdle();
					numActive = pool.getNumActive();
					maxActive = pool.getMaxActive();
				}

				String os400JobNumber = "Unavailable";
				String os400JobName = "Unavailable";
				String os400JobUser = "Unavailable";

				try {
					Job[] commandJobs = null;
					if(as400 instanceof WrappedAS400Secure) {
						commandJobs = ((SecureAS400)as400).getJobs(2);
					} else {
						commandJobs = ((AS400)as400).getJobs(2);				
					}

					// If no command server job exists yet, one is started just to read its details
					// and disconnected again afterwards, so logging leaves the service as it found
					// it.
					if (commandJobs.length == 0) {
						if(as400 instanceof WrappedAS400Secure) {
							((SecureAS400)as400).connectService(2);
							commandJobs = ((SecureAS400)as400).getJobs(2);
						} else {
							((AS400)as400).connectService(2);
							commandJobs = ((AS400)as400).getJobs(2);							
						}
						startedCommandServer = true;
					}

					Job serverJob = commandJobs[0];

					os400JobName = serverJob.getName();
					os400JobNumber = serverJob.getNumber();
					os400JobUser = serverJob.getUser();

					if (startedCommandServer) {
						if (as400 instanceof WrappedAS400Secure) {
							((SecureAS400)as400).disconnectService(2);
						} else {
							((AS400)as400).disconnectService(2);
						}
					}
				} catch (Exception ignored) {
					// Just trying to get the connection info... not too big a
					// deal.
				}

				StringBuffer sb = new StringBuffer();
				if (as400 instanceof WrappedAS400Secure) {
					sb.append("Secure AS400 Connection ");
				} else {
					sb.append("AS400 Connection ");
				}
				sb.append(System.identityHashCode(as400));
				sb.append(" ");
				sb.append(what);
				sb.append(" (");
				sb.append(numActive);
				sb.append("/");
				sb.append(poolSize);
				sb.append("/");
				sb.append(maxActive);
				sb.append(") ");
				sb.append("Job ");
				sb.append(os400JobNumber);
				sb.append("/");
				sb.append(os400JobUser);
				sb.append("/");
				sb.append(os400JobName);
				sb.append("\n\t");
				sb.append(stackTrace[i].toString());

				logger.trace(sb.toString());

				break;
			}
		}
	}

	/**
	 * Converts the command to bytes using the connection's own CCSID before running it, and
	 * returns the run's success flag. Messages stay on commandCall for the caller to read.
	 */
	public static boolean runCommand(String command, CommandCall commandCall, WrappedAS400 as400) throws AS400SecurityException,
			ErrorCompletingRequestException, IOException, InterruptedException {

		ValidationHelper.checkForNullAndBlank("Command", command);
		ValidationHelper.checkForNull("Command Call", commandCall);

		byte[] cmdBytes = null;
		if(as400 instanceof WrappedAS400Secure) {
			cmdBytes = CharConverter.stringToByteArray((SecureAS400)as400, command);
		} else {
			cmdBytes = CharConverter.stringToByteArray((AS400)as400, command);			
		}

		try {
			return commandCall.run(cmdBytes);
		} catch (PropertyVetoException ex) {
			// A veto of the command property is rethrown unchecked, so callers only see the
			// Toolbox checked exceptions.
			throw new RuntimeException("A PropertyVetoException occurred while attempting to run a command.", ex);
		}
	}

    /**
     * Builds the response before running, so job details read first are kept even when the run
     * throws. The response always gets its messages in the finally block; the exception thrown in
     * the catch holds the same response object, so it carries those messages as well.
     */
    public static CommandExecutionResponse runCommand(String command, WrappedAS400 as400)
    throws CommandCallException, CommandCallSecurityException {

        ValidationHelper.checkForNullAndBlank("Command", command);
        ValidationHelper.checkForNull("AS400 object", as400);

        CommandExecutionResponse cmdExResp = new CommandExecutionResponse(false);
        cmdExResp.setCommand(command);

        CommandCall commandCall = null;
        if(as400 instanceof WrappedAS400Secure) {
            commandCall = new CommandCall((SecureAS400)as400);
        } else {
            commandCall = new CommandCall((AS400)as400);
        }

        try {
            Job job = commandCall.getServerJob();

            if (job != null) {
                OS400JobDescriptor jobInfo = new OS400JobDescriptor(job.getName(), job.getUser(), job.getNumber());

                cmdExResp.setJobInfo(jobInfo);
            }

            byte[] cmdBytes = new byte[command.length()];
            if(as400 instanceof WrappedAS400Secure) {
                cmdBytes = CharConverter.stringToByteArray((SecureAS400)as400, command);
            } else {
                cmdBytes = CharConverter.stringToByteArray((AS400)as400, command);
            }

            // A false result is returned as an unsuccessful response, not thrown; callers must
            // check isSuccessful and the messages.
            boolean response = commandCall.run(cmdBytes);
            cmdExResp.setSuccessful(response);

            return cmdExResp;
        } catch (AS400SecurityException ex) {
            // Security failures are kept apart from other failures so callers can tell them apart.
            throw new CommandCallSecurityException(cmdExResp, ex);
        } catch (Exception ex) {
            throw new CommandCallException(cmdExResp, ex);
        } finally {
            // Runs on success and failure alike; if extractMessages itself throws, that exception
            // replaces the one in flight.
            CommandExecutionMessage[] messages = extractMessages(commandCall, as400);
            cmdExResp.setMessages(messages);
        }
    }
    
	/**
	 * Runs a command string through the given CommandCall and collects the returned messages without any CCSID
	 * conversion.
	 * 
	 * @param cmdCall
	 * @param cmd
	 * @return
	 * @throws CommandCallException
	 * @throws CommandCallSecurityException
	 */
	public static CommandExecutionResponse runCommand(CommandCall cmdCall, String cmd) throws CommandCallException,
			CommandCallSecurityException {

		// Both checks throw NullPointerException, including when the command is non-null but
		// blank.
		if (cmdCall == null) {
			throw new NullPointerException("The command call object cannot be null.");
		}

		if ((cmd == null) || (cmd.trim().length() == 0)) {
			throw new NullPointerException("A command is required.");
		}

		CommandExecutionResponse cmdExResp = new CommandExecutionResponse(false);
		cmdExResp.setCommand(cmd);

		logger.debug("Executing command: " + cmd);

		try {
			Job job = cmdCall.getServerJob();

			if (job != null) {
				OS400JobDescriptor jobInfo = new OS400JobDescriptor(job.getName(), job.getUser(), job.getNumber());

				cmdExResp.setJobInfo(jobInfo);
			}

			// Passes the command as a String, so the Toolbox does the conversion instead of this
			// class.
			boolean response = cmdCall.run(cmd);
			cmdExResp.setSuccessful(response);

			return cmdExResp;
		} catch (AS400SecurityException asex) {
			throw new CommandCallSecurityException(cmdExResp, asex);
		} catch (Exception ex) {
			throw new CommandCallException(cmdExResp, ex);
		} finally {

			logger.debug("Command completed successfully: " + cmdExResp.isSuccessful());

			// Messages are copied without any text conversion, in the order getMessageList returns
			// them.
			AS400Message[] messages = cmdCall.getMessageList();

			CommandExecutionMessage[] messageList = new CommandExecutionMessage[messages.length];

			for (int i = 0; i < messages.length; i++) {
				CommandExecutionMessage cem = new CommandExecutionMessage();

				Calendar dateCal = messages[i].getDate();

				if (dateCal != null) {
					cem.setDateTimeSent(dateCal.getTimeInMillis());
				}

				cem.setMessageID(messages[i].getID());
				cem.setMessageFile(messages[i].getFileName());
				cem.setMessageFileLib(messages[i].getLibraryName());
				cem.setText(messages[i].getText());
				cem.setSecondLevelText(messages[i].getHelp());
				cem.setSeverity(messages[i].getSeverity());
				cem.setType(messages[i].getType());

				messageList[i] = cem;

				logger.debug("  Message ID: " + cem.getMessageID() + "  Sev: " + cem.getSeverity() + "  Type: "
						+ CommandExecutionMessage.getTypeText(cem.getType()) + "  Text: " + cem.getText());

			}

			cmdExResp.setMessages(messageList);
		}
	}

	/**
	 * Get the AS400Message messages available on a commandCall object and extract them into the common message list used by
	 * all servers.
	 * 
	 * If the server job CCSID is neither 65535 nor the client's CCSID, the message texts are converted from the server
	 * job CCSID to the client's CCSID.
	 * 
	 * @param commandCall
	 *            The command call object to extract from
	 * @return CommandExecutionMessage[] A set of messages extracted from the commandCall
	 */
    public static CommandExecutionMessage[] extractMessages(CommandCall commandCall, WrappedAS400 as400) {
        CharConverter from = null;
        CharConverter to   = null;
        // The client CCSID comes from the system object of the CommandCall.
        int ccsidOfGui = commandCall.getSystem().getCcsid();
        try {
            int ccsidOfServerJob = getCommandServerJob(commandCall, as400).getCodedCharacterSetID();
            // Converters are built only when the job CCSID is neither 65535 nor the client CCSID;
            // for example, job 500 with client 37 builds both converters. Any failure here leaves
            // them null, so the texts are copied unchanged.
            if (ccsidOfServerJob != 65535) {
                if (ccsidOfServerJob != ccsidOfGui) {
                    from = new CharConverter(ccsidOfServerJob);
                    to = new CharConverter(ccsidOfGui);
                }
            }
        } catch (Exception ex) {
            String logMsg = "Error in extractMessages.";
            logger.debug(logMsg, ex);
        }
        AS400Message[] messages = commandCall.getMessageList();
        CommandExecutionMessage[] messageList = new CommandExecutionMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            CommandExecutionMessage cem = new CommandExecutionMessage();
            Calendar dateCal = messages[i].getDate();
            if (dateCal != null) {
                cem.setDateTimeSent(dateCal.getTimeInMillis());
            }
            // The message ID, severity and type are copied unchanged; only the four text fields
            // pass through convertText.
            cem.setMessageID(messages[i].getID());
            cem.setMessageFile(convertText(messages[i].getFileName(), from, to));
            cem.setMessageFileLib(convertText(messages[i].getLibraryName(), from, to));
            cem.setText(convertText(messages[i].getText(), from, to));
            cem.setSecondLevelText(convertText(messages[i].getHelp(), from, to));
            cem.setSeverity(messages[i].getSeverity());
            cem.setType(messages[i].getType());
            messageList[i] = cem;
            String logMsg = MessageUtil
.formatMsg(
"  Message ID: {0}  Sev: {1}  Type: {2}  Text: {3}",
                                                            cem.getMessageID(),
                                                            Integer.toString(cem.getSeverity()),
                                                            CommandExecutionMessage.getTypeText(cem.getType()),
                                                            cem.getText());
            logger.debug(logMsg);
        }
        return messageList;
    }

    /**
     * Returns the text unchanged when it is null or when either converter is missing. Otherwise it
     * encodes the text under the job CCSID and decodes the bytes under the client CCSID.
     */
    private static String convertText(String text, CharConverter from, CharConverter to) {
        if (text == null || from == null || to == null) {
            return text;
        }
        return to.byteArrayToString(from.stringToByteArray(text));
    }

	/**
	 * Helper method that centralizes calling ProgramCall.run().
	 * 
	 * @param call
	 *            The ProgramCall to invoke; this should be fully populated
	 */
	public static void runProgram(ProgramCall call) throws ResourceUnavailableException {
		ValidationHelper.checkForNull("Program", call);

		// First, set the "reply to inquiry" value for the command server
		// job to *DFT.
		try {
			Job[] commandJobs = call.getSystem().getJobs(2);

			if (commandJobs.length == 0) {
				call.getSystem().connectService(2);
				commandJobs = call.getSystem().getJobs(2);
			}

			Job serverJob = commandJobs[0];
			serverJob.setInquiryMessageReply("*DFT");

			if (serverJob.getCacheChanges()) {
				serverJob.commitChanges();
			}
		} catch (Exception ex) {
			logger.debug("Unable to set job/message preferences.", ex);
		}

		// Now, make the call and process the results...
		boolean rc = false;

		try {
			rc = call.run();
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to run program  " + call.getProgram(), ex);
		}

		// A false result puts the program name and the message list in the exception text.
		if (!rc) {
			// Build our list of reported messages and throw an exception!
			String msgs = messagesToString(call.getMessageList());

			throw new ResourceUnavailableException("Error running program  " + call.getProgram() + ": " + msgs, null);
		}
	}

	/**
	 * Writes each message as "ID - text " followed by the platform line separator; null or empty
	 * input gives "".
	 */
	public static String messagesToString(AS400Message[] msgs) {
		if ((msgs == null) || (msgs.length == 0))
			return "";

		StringBuffer sb = new StringBuffer();
		String newline = System.getProperty("line.separator");

		for (int m = 0; m < msgs.length; m++) {
			String msgId = msgs[m].getID();
			String msgText = msgs[m].getText();

			sb.append(msgId);
			sb.append(" - ");
			sb.append(msgText);
			sb.append(' ');
			sb.append(newline);
		}

		return sb.toString();
	}

	/**
	 * Same format as the AS400Message version, using the ID and first-level text.
	 */
	public static String messagesToString(CommandExecutionMessage[] msgs) {
		if ((msgs == null) || (msgs.length == 0))
			return "";

		StringBuffer sb = new StringBuffer();
		String newline = System.getProperty("line.separator");

		for (int i = 0; i < msgs.length; i++) {
			sb.append(msgs[i].getMessageID());
			sb.append(" - ");
			sb.append(msgs[i].getText());
			sb.append(' ');
			sb.append(newline);
		}

		return sb.toString();
	}

    /**
     * Takes effect on the next borrow and on one-time connections created afterwards.
     */
    public void setOverrideAS400ObjectCcsid(boolean overrideAS400ObjectCcsid) {
        this.overrideAS400ObjectCcsid = overrideAS400ObjectCcsid;
    }

    /**
     * Takes effect on the next borrow; 0 switches to restoring any CCSID saved on the connection.
     */
    public void setCommandServerOverrideCcsid(int commandServerOverrideCcsid) {
        this.commandServerOverrideCcsid = commandServerOverrideCcsid;
    }
}
