package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.StatusReplyAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends status replies to Robot Console and reports reply errors on the host.
 */

public class StatusReplyAMAS400 extends AbstractProgramCallManager implements StatusReplyAM {
    private static Logger logger = LogManager.getLogger(StatusReplyAMAS400.class);

    private static final String PCML_FILE = "com.elratia.network.access.as400.StatusReplyAMAS400";

    // Robot reply program.
    private static final String REPLY_PROGRAM_NAME = "RBN300";

    // Program called when a reply error happens.
    private static final String REPLY_ERROR_PROGRAM_NAME = "RBN591";

    public StatusReplyAMAS400(String pool, String networkLibrary) throws PcmlException {
	super(PCML_FILE, pool, networkLibrary);
	setName("NETWORK.StatusReplyAM");
    }

    /**
     * <p>
     * Calls the Robot Reply Program (RBN300) with the reply specified, using
     * the default connection.
     * </p>
     * 
     * @param status
     *            - The status for which to send the reply
     * @param reply
     *            - The reply to send to the console.
     */
    public void replyToConsole(Status status, String reply) throws ResourceUnavailableException, ActionFailedException {
	this.replyToConsole(null, status, reply);
    }

    /**
     * <p>
     * Calls the Robot Reply Program (RBN300) with the reply specified.
     * </p>
     * 
     * @param identity
     *            - The identity of the user sending the reply.
     * @param status
     *            - The status for which to send the reply
     * @param reply
     *            - The reply to send to the console.
     */
    @Override
    public void replyToConsole(UserIdentity identity, Status status, String reply) throws ResourceUnavailableException, ActionFailedException {
	WrappedAS400 as400;
	if (identity != null) {
	    // A caller identity borrows a connection for that user, so the reply runs under that
	    // identity; otherwise the pool's default connection is used.
	    as400 = borrowConnection(identity);
	} else {
	    as400 = borrowConnection();
	}

	// Get the network library.
	String app = "RBN";
	String libraryName = null;
	// Library lookup failure is not fatal; the call goes on with a default library, and if the
	// program is not there the call fails later.
	try {
	    LibraryManager libMgr = new LibraryManager(this.poolName);
	    libraryName = libMgr.getLibraryName(app);
	    logger.trace("Found Network Host library name " + libraryName);
	} catch (Exception ex) {
	    logger.debug("Couldn't find a library for product code " + app, ex);
	    // This is only a "best-effort" guess...
	    libraryName = "RBTNETLIB";
	    logger.debug("Using default library " + libraryName);
	}

	// The parameters for the RBN300 program specify how large the arg is,
	// so we'll make sure it's not larger than the size the parameter says.
	if (reply.length() > 160) {
	    reply = reply.substring(0, 159);
	}

	String statusOID = "0000000000";
	// The object ID is sent as a 10-digit zero-padded string, e.g. 4521 becomes "0000004521"; a
	// negative ID keeps its minus sign inside the last ten characters.
	String shortOID = Integer.toString(status.getObjectIDInt());

	if (shortOID.length() == statusOID.length()) {
	    statusOID = shortOID;
	} else {
	    statusOID = statusOID + shortOID;
	    statusOID = statusOID.substring(statusOID.length() - 10);
	}
	// This will have the effect of padding zeros on the left when the
	// OID has less than 10 digits.

	if (logger.isTraceEnabled()) {
	    logger.trace("Calling the Status Reply Program (RBN300) with the following parameters:");
	    logger.trace("  Status OID = " + statusOID);
	    logger.trace("  Reply = " + reply);
	}

	try {
	    // pcml is the shared document from the base class, so setting the system, path, values and
	    // making the call must all happen under one lock or concurrent replies could mix their
	    // parameters.
	    synchronized (pcml) {
		if (as400 instanceof WrappedAS400Secure) {
		    pcml.setSystem((SecureAS400) as400);
		} else {
		    pcml.setSystem((AS400) as400);
		}
		pcml.setPath(REPLY_PROGRAM_NAME, "/QSYS.lib/" + libraryName + ".lib/" + REPLY_PROGRAM_NAME + ".pgm");

		pcml.setValue(REPLY_PROGRAM_NAME + ".@STSOID", statusOID);
		pcml.setValue(REPLY_PROGRAM_NAME + ".@REPLY", reply);

		doCall(REPLY_PROGRAM_NAME);
	    }
	} catch (Exception ex) {
	    String errorText = "Error sending status reply to Robot Console";
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} finally {
	    // The connection is released even if the call fails; a failure while borrowing throws
	    // before the try, so nothing is released then.
	    releaseConnection(as400);
	}
    }

    /**
     * Calls the reply error program (RBN591) for the given status key and
     * binary data.
     */
    public void processReplyError(String statusKey, byte[] binaryData) throws ResourceUnavailableException, ActionFailedException {
	WrappedAS400 as400 = borrowConnection();

	// Status keys over 256 characters are cut to the parameter size; a null key throws
	// NullPointerException after the connection is borrowed, and the connection is not released.
	if (statusKey.length() > 256) {
	    statusKey = statusKey.substring(0, 256);
	}

	try {
	    synchronized (pcml) {
		if (as400 instanceof WrappedAS400Secure) {
		    pcml.setSystem((SecureAS400) as400);
		} else {
		    pcml.setSystem((AS400) as400);
		}
		pcml.setPath(REPLY_ERROR_PROGRAM_NAME, "/QSYS.lib/" + productLibrary + ".lib/" + REPLY_ERROR_PROGRAM_NAME + ".pgm");

		pcml.setValue(REPLY_ERROR_PROGRAM_NAME + ".@STATUSKEY", statusKey);
		pcml.setValue(REPLY_ERROR_PROGRAM_NAME + ".@BINARYDATA", binaryData);

		doCall(REPLY_ERROR_PROGRAM_NAME);
	    }
	} catch (Exception ex) {
	    String errorText = "Error calling " + REPLY_ERROR_PROGRAM_NAME + " for Status Key " + statusKey;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} finally {
	    releaseConnection(as400);
	}

    }

}
