/*
 * Calls two programs in the product library through a PCML program call document. One program
 * acknowledges a status identified by key and binary data; the other looks up the numeric object
 * ID for such a status. Each method borrows a pooled connection, builds a fresh document, caps the
 * status key at 256 characters, sets the system, program path and parameters, and calls the
 * program. When the call returns false, its host messages are logged. Every failure leaves as an
 * ActionFailedException, and the connection is released in a finally block.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.dm.StatusAcknowledgeAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusAcknowledgeAMAS400 extends AbstractProgramCallManager implements StatusAcknowledgeAM {

	/**
	 * Names the PCML resource that defines the programs and their parameters. A new document is
	 * built from it on each call, so no document is shared between calls.
	 */
	private static final String PCML_FILE = "com.elratia.network.access.as400.StatusAcknowledgeAMAS400";
	private static Logger logger = LogManager.getLogger(StatusAcknowledgeAMAS400.class);

	public StatusAcknowledgeAMAS400(String pool, String library) throws PcmlException {
		super(PCML_FILE, pool, library);
		setName("NETWORK.StatusAcknowledgeAM");
	}

	public void acknowledge(String statusKey, byte[] binaryData, String acknowledgedBy) throws ActionFailedException {

		WrappedAS400 as400 = null;
		ProgramCallDocument pcml = null;
		boolean rc = false;

		try {

			// Borrowing is inside the try, so a failure to get a connection is also turned into an
			// ActionFailedException by the general catch below.
			as400 = borrowConnection();
			if (as400 instanceof WrappedAS400Secure) {
				pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
			} else {
				pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
			}

			// Keys longer than 256 characters are cut to their first 256; e.g. a 300-character key
			// sends only characters 0 to 255, and any error text shows the shortened key.
			if (statusKey.length() > 256) {
				statusKey = statusKey.substring(0, 256);
			}

			// The document is local to this call; setting the system, path and values and
			// making the call are done while holding its lock.
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}
				pcml.setPath("RBN590", "/QSYS.lib/" + productLibrary + ".lib/RBN590.pgm");
				pcml.setValue("RBN590.@STATUSKEY", statusKey);
				pcml.setValue("RBN590.@BINARYDATA", binaryData);
				pcml.setValue("RBN590.@ACKBY", acknowledgedBy);

				rc = pcml.callProgram("RBN590");
				// Check the return code of the program
				if (!rc) {
					// Each host message ID and text is logged at debug before failing, because the
					// boolean result alone does not say why the call failed.
					AS400Message[] msgs = pcml.getMessageList("RBN590");
					for (int m = 0; m < msgs.length; m++) {
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.debug("    " + msgId + " - " + msgText);
					}
					String errorText = "Error calling RBN590 for Status Key " + statusKey;
					logger.debug(errorText);
					// Thrown inside the try, so the general catch below receives it and throws a
					// new ActionFailedException with the same text and this one as its cause.
					throw new ActionFailedException(errorText, null);
				}
			}

		} catch (PcmlException ex) {
			String errorText = "Error calling RBN590 for Status Key " + statusKey;
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling RBN590 for Status Key " + statusKey;
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}

	}

	public ObjectID retrieveStatusOID(String statusKey, byte[] binaryData) throws ResourceUnavailableException, ActionFailedException {

		WrappedAS400 as400 = null;
		ProgramCallDocument pcml = null;
		boolean rc = false;

		try {

			as400 = borrowConnection();
			if (as400 instanceof WrappedAS400Secure) {
				pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
			} else {
				pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
			}

			// Applies the same 256-character cap as in acknowledge.
			if (statusKey.length() > 256) {
				statusKey = statusKey.substring(0, 256);
			}

			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}
				pcml.setPath("RBN595", "/QSYS.lib/" + productLibrary + ".lib/RBN595.pgm");
				pcml.setValue("RBN595.@STATUSKEY", statusKey);
				pcml.setValue("RBN595.@BINARYDATA", binaryData);

				rc = pcml.callProgram("RBN595");
				// Check the return code of the program
				if (!rc) {
					AS400Message[] msgs = pcml.getMessageList("RBN595");
					for (int m = 0; m < msgs.length; m++) {
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.debug("    " + msgId + " - " + msgText);
					}
					String errorText = "Error calling RBN595 for Status Key " + statusKey;
					logger.debug(errorText);
					throw new ActionFailedException(errorText, null);
				}
				// The output parameter is read as a string; if it is null or blank, the ID stays
				// at 0, which the check below rejects.
				String statusOID = (String) pcml.getValue("RBN595.@STATUSOID");

				int objectIDInt = 0;
				if (statusOID != null && statusOID.trim().length() > 0) {
					// A value that is not a whole number makes parseInt throw
					// NumberFormatException, which the general catch turns into an
					// ActionFailedException.
					objectIDInt = Integer.parseInt(statusOID);
				}
				// Only positive IDs are accepted; e.g. "42" gives ObjectID 42, while "0" or "-5"
				// fails with this message.
				if (objectIDInt <= 0) {
					String errorText = "Unable to determine Status OID for Status Key " + statusKey;
					logger.debug(errorText);
					throw new ActionFailedException(errorText, null);
				}

				return new ObjectID(objectIDInt);
			}

		} catch (PcmlException ex) {
			String errorText = "Error calling RBN595 for Status Key " + statusKey;
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling RBN595 for Status Key " + statusKey;
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}

	}

}
