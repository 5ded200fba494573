/*
 * Asks a program in the product library, through a PCML program call document, to delete master
 * data for a product status sent from a named system. The method borrows a pooled connection and
 * builds a fresh document. It then brings the status fields into the form the program expects,
 * sets the system, path and parameters under the document's lock, and calls the program. When the
 * call returns false, its host messages are logged. Every failure leaves as an
 * ActionFailedException, and the connection is released in a finally block.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.StatusDeleteDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusDeleteDMAS400 extends AbstractProgramCallManager implements StatusDeleteDM {

	private static final String PCML_FILE = "com.elratia.network.access.as400.StatusDeleteDMAS400";
	private static Logger logger = LogManager.getLogger(StatusDeleteDMAS400.class);

	/**
	 * Sent in place of a null key or description, so the program receives a single blank rather
	 * than a null value.
	 */
	private static final String EMPTY_VALUE = " ";

	public StatusDeleteDMAS400(String pool, String library) throws PcmlException {
		super(PCML_FILE, pool, library);
		setName("NETWORK.StatusDeleteDM");
	}

	@Override
	public void deleteProductMasterData(String systemName, Status status) throws ActionFailedException {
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

			String statusKeyData = status.getStatusKeyData();
			if (statusKeyData != null) {
				// Key data and description are each capped at 60 characters; e.g. a 75-character
				// description sends only its first 60.
				if (statusKeyData.length() > 60) {
					statusKeyData = statusKeyData.substring(0, 60);
				}
			} else {
				statusKeyData = EMPTY_VALUE;
			}

			String description = status.getDescription();
			if (description != null) {
				if (description.length() > 60) {
					description = description.substring(0, 60);
				}
			} else {
				description = EMPTY_VALUE;
			}

			byte[] statusBytes = status.getBinaryData();
			// Missing binary data is sent as a 16-byte array of zeros, so the parameter is always
			// filled.
			if (statusBytes == null) {
				statusBytes = new byte[16];
			}

			// The lock on this request's own pcml document keeps system, path, parameters and call
			// together for one request.
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}
				pcml.setPath("RBN256", "/QSYS.lib/" + productLibrary + ".lib/RBN256.pgm");
				pcml.setValue("RBN256.@FROMSYS", systemName);
				// The product name and system name are passed as given, without the null handling
				// or length caps applied to the fields above.
				pcml.setValue("RBN256.@PRODUCT", status.getProductName());
				pcml.setValue("RBN256.@STATUSKEY", statusKeyData);
				pcml.setValue("RBN256.@BINDATA", statusBytes);
				pcml.setValue("RBN256.@DESCRIP", description);

				rc = pcml.callProgram("RBN256");
				// Check the return code of the program
				if (!rc) {
					AS400Message[] msgs = pcml.getMessageList("RBN256");
					for (int m = 0; m < msgs.length; m++) {
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.debug("    " + msgId + " - " + msgText);
					}
					String errorText = "Error calling RBN256 for product " + status.getProductName();
					logger.debug(errorText);
					// Thrown inside the try, so the general catch below wraps it in a new
					// ActionFailedException with the same text.
					throw new ActionFailedException(errorText, null);
				}
			}

		} catch (PcmlException ex) {
			String errorText = "Error calling RBN256 for product " + status.getProductName();
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling RBN256 for product " + status.getProductName();
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			// Only a connection that was actually borrowed is released, so a failure in
			// borrowConnection leaves nothing to return.
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
	}

}
