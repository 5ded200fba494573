/*
 * Turns performance metrics collection on the host on or off by calling program RBN8410 from the
 * product library through PCML. collect borrows a pooled connection and looks up a command server
 * job only to name it in log lines. It then passes a five-character function code and a blank
 * error field, and reads the error field back. A non-blank returned error is logged, then thrown
 * as ActionFailedException after the connection is released. start and shutdown wrap collect and
 * then post a status message through the registered status message manager.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.StatusMessage;
import com.elratia.common.core.network.StatusMessageAM;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.PerformanceMetricsCollectorAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsCollectorAMAS400 extends AbstractProgramCallManager implements PerformanceMetricsCollectorAM {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsCollectorAMAS400.class);

	private static final String PCML_FILE = "com.elratia.network.access.as400.PerformanceMetricsCollectorAMAS400";

	private static Logger logger = LogManager.getLogger(PerformanceMetricsCollectorAMAS400.class);

	public PerformanceMetricsCollectorAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(PCML_FILE, pool, networkLibrary);
		setName("NETWORK.PerformanceMetricsCollectorAM");
	}

	/**
	 * The status message is sent only if collect returns without throwing.
	 */
	public void start() throws ActionFailedException {
		collect(true);

		sendStatusMessage(rbh.getMsg("collection_started"));
	}

	public void shutdown() throws ActionFailedException {
		collect(false);

		sendStatusMessage(rbh.getMsg("collection_ended"));
	}

	public void collect(boolean start) throws ActionFailedException {
		WrappedAS400 as400 = null;

		// Sent as a single blank and then replaced by the program's returned error text.
		String errorMessage = " ";
		// "STOP " carries a trailing space so that both codes are five characters long, like
		// "START".
		String function = "STOP ";
		String info = "Performance Metrics server components.";
		String info1 = "Stopping " + info;
		String os400JobName = "Unavailable";
		String os400JobNumber = "Unavailable";
		String os400JobUser = "Unavailable";

		if (start) {
			function = "START";
			info1 = "Starting " + info;
		}
		logger.info(info1);

		try {
			as400 = borrowConnection();
			try {
				// Look up a command server job of this connection for the log messages
				Job[] commandJobs = null;
				if (as400 instanceof WrappedAS400Secure) {
					commandJobs = ((SecureAS400) as400).getJobs(AS400.COMMAND);
				} else {
					commandJobs = ((AS400) as400).getJobs(AS400.COMMAND);
				}
				// When the connection has no command server job yet, the command service is
				// connected and the list is read again. Any failure here, including a still-empty
				// list, leaves all three job fields as "Unavailable".
				if (commandJobs.length == 0) {
					if (as400 instanceof WrappedAS400Secure) {
						((SecureAS400) as400).connectService(AS400.COMMAND);
						commandJobs = ((SecureAS400) as400).getJobs(AS400.COMMAND);
					} else {
						((AS400) as400).connectService(AS400.COMMAND);
						commandJobs = ((AS400) as400).getJobs(AS400.COMMAND);
					}
				}

				Job serverJob = commandJobs[0];

				os400JobName = serverJob.getName();
				os400JobNumber = serverJob.getNumber();
				os400JobUser = serverJob.getUser();
			} catch (Exception ex) {
				// Do Nothing
			}

			// When the lookup failed, this reads, for example, "START performance metrics using
			// server job Unavailable/Unavailable/Unavailable".
			logger.debug(function.trim() + " performance metrics using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());

			// Each call builds its own local document, so no other call can replace it.
			ProgramCallDocument pcml;
			if (as400 instanceof WrappedAS400Secure) {
				pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
			} else {
				pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
			}

			synchronized (pcml) {
				String program = "RBN8410";
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				// productLibrary comes from the superclass; the path points to RBN8410.pgm inside
				// it.
				pcml.setPath(program, "/QSYS.lib/" + productLibrary + ".lib/" + program + ".pgm");

				// set the inputs
				pcml.setValue(program + ".Function", function);
				pcml.setValue(program + ".ErrorMessage", errorMessage);

				// Go call the thing ...
				errorMessage = (String) doCallAndReturn(pcml, program, "ErrorMessage");


				// errorMessage now holds the ErrorMessage output returned by doCallAndReturn; a
				// blank value means success.
				if (errorMessage.trim().length() > 0) {
					logger.error("Error returned from " + program + " = " + errorMessage.trim() + " See the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());
				}
			}
		} catch (PcmlException ex) {
			// Both catch blocks log the error and wrap the cause in ActionFailedException; the
			// connection is still released by finally.
			String errorText = "Error calling RBN8410 to " + function.trim() + " Performance Metrics. ";
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling RBN8410 to " + function.trim() + " Performance Metrics";
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}

		// Checked after finally, so the connection is already released and the catch blocks above
		// do not wrap this exception again.
		if (errorMessage != null && errorMessage.trim().length() > 0) {
			String errorText = "Error received trying to " + function.trim() + " Performance Metrics (RBN8410) " + errorMessage;
			throw new ActionFailedException(errorText);
		}

	}

	/**
	 * Looks up NETWORK.StatusMessageAM in the registry and sends a severity 1 message for
	 * application NETNODE. A send error is only logged, so start and shutdown still succeed.
	 */
	private void sendStatusMessage(String statusMessage) {
		String application = "NETNODE";
		int severity = 1;

		StatusMessageAM statusMesssageAM = (StatusMessageAM) ManagerRegistry.getManagerOrFail("NETWORK.StatusMessageAM");

		StatusMessage status = new StatusMessage(application, severity, statusMessage);
		try {
			statusMesssageAM.sendStatusMessage(status);
		} catch (Exception ex) {
			logger.error("Error sending the Status Message to the Host ", ex);
		}
	}
}
