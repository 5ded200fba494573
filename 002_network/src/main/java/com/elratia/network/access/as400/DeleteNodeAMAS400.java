/*
 * Deletes a node on the host by calling program RBN635 through the PCML document held by the base
 * class, with the node name as the parameter it sets. deleteNode borrows a pooled connection,
 * points the shared document at it and at the program in the product library, runs the call, and
 * releases the connection in finally on every path. A false return, a PCML error or any other
 * exception is logged and surfaced as ActionFailedException.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.network.core.dm.DeleteNodeAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeleteNodeAMAS400 extends AbstractProgramCallManager implements DeleteNodeAM {

	public static final String PGM_NAME_RBN635 = "RBN635";

	private static final String PCML_FILE = DeleteNodeAMAS400.class.getName();

	private static final String NODE_NAME = ".NODENAME";

	private static Logger logger = LogManager.getLogger(DeleteNodeAMAS400.class);

	public DeleteNodeAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(PCML_FILE, pool, networkLibrary);
		setName("NETWORK.DeleteNodeAM");
	}

	public void deleteNode(String nodeName) throws ActionFailedException {
		WrappedAS400 as400 = null;
		boolean rc = false;

		try {
			as400 = borrowConnection();

			// The document is shared by every caller of this manager. Setting the system, path and
			// value and making the call must all happen under one lock, or another thread could
			// retarget the document between steps.
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath(PGM_NAME_RBN635, "/QSYS.lib/" + productLibrary + ".lib/" + PGM_NAME_RBN635 + ".pgm");
				pcml.setValue(PGM_NAME_RBN635 + NODE_NAME, nodeName);

				rc = pcml.callProgram(PGM_NAME_RBN635);
				if (!rc) {
					String errorText = "Error calling delete node program";

					logger.debug(errorText);

					throw new ActionFailedException(errorText, null);
				}
			}
		} catch (PcmlException ex) {
			String errorText = "PCML Error calling delete node program";

			logger.debug(errorText);

			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling delete node program";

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
