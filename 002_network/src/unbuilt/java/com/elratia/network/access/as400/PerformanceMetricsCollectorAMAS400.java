/*
 * Starts or stops performance metrics collection on the IBM i host by calling program RBN8410
 * through a PCML document. start() calls collect(true) and shutdown() calls collect(false), and
 * each then sends a status message to the NETWORK.StatusMessageAM manager. collect borrows a
 * pooled connection and looks up the command server job, which is used only in log text. It then
 * sends a function code and a blank error field to RBN8410 and reads the error field back. A
 * non-blank reply becomes an ActionFailedException, thrown after the connection has been released.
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

	/**
	 * Supplies the localized text for the collection_started and collection_ended status messages.
	 */
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsCollectorAMAS400.class);
	private static final String PCML_FILE = "com.elratia.network.access.as400.PerformanceMetricsCollectorAMAS400";
	private static Logger logger = LogManager.getLogger(PerformanceMetricsCollectorAMAS400.class);

	public PerformanceMetricsCollectorAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(PCML_FILE, pool, networkLibrary);
		setName("NETWORK.PerformanceMetricsCollectorAM");
	}

	@Override
	public void start() throws ActionFailedException {
		// The status message comes after collect, so it is sent only when collect threw no
		// ActionFailedException.
		collect(true);
		sendStatusMessage(rbh.getMsg("collection_started"));
	}

	@Override
	public void shutdown() throws ActionFailedException {
		collect(false);
		sendStatusMessage(rbh.getMsg("collection_ended"));
	}

	/**
	 * Runs RBN8410 once, on a connection borrowed for this call alone, with the function "START"
	 * when start is true and "STOP " otherwise. It returns normally only when the program hands
	 * back an all-blank ErrorMessage. PCML and other failures are logged and rethrown as
	 * ActionFailedException.
	 */
	public void collect(boolean start) throws ActionFailedException {
		WrappedAS400 as400 = null;
		String errorMessage = " ";
		// The trailing blank keeps both function codes five characters long, matching "START";
		// trim() removes it wherever the code is logged.
		String function = "STOP ";
		String info = "Performance Metrics server components.";
		String info1 = "Stopping " + info;
		// These placeholders stay in the log text when the job lookup below fails.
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
			// Look up the command server job for logging only; any failure here is ignored.
			try {
				Job[] commandJobs = null;
				if (as400 instanceof WrappedAS400Secure) {
					commandJobs = ((SecureAS400) as400).getJobs(SecureAS400.COMMAND);
				} else {
					commandJobs = ((AS400) as400).getJobs(AS400.COMMAND);
				}
				// If the connection has no command job yet, connectService starts the command
				// service and the list is read again. If it is still empty, commandJobs[0] throws,
				// the empty catch absorbs it, and the placeholders remain.
				if (commandJobs.length == 0) {
					if (as400 instanceof WrappedAS400Secure) {
						((SecureAS400) as400).connectService(SecureAS400.COMMAND);
						commandJobs = ((SecureAS400) as400).getJobs(SecureAS400.COMMAND);
					} else {
						((AS400) as400).connectService(SecureAS400.COMMAND);
						commandJobs = ((AS400) as400).getJobs(SecureAS400.COMMAND);
					}
				}
				Job serverJob = commandJobs[0];
				os400JobName = serverJob.getName();
				os400JobNumber = serverJob.getNumber();
				os400JobUser = serverJob.getUser();
			} catch (Exception e) {
			}
			logger.debug(function.trim() + " performance metrics using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());

			// A new document bound to this connection is built on every call and stored in the
			// inherited pcml field.
			if (as400 instanceof WrappedAS400Secure) {
				this.pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
			} else {
				this.pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
			}
			synchronized(this.pcml) {
				String program = "RBN8410";
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				// The path comes from the inherited productLibrary field; for a library named LIB
				// it becomes /QSYS.lib/LIB.lib/RBN8410.pgm.
				this.pcml.setPath(program, "/QSYS.lib/" + productLibrary + ".lib/" + program + ".pgm");
				this.pcml.setValue(program + ".Function", function);
				this.pcml.setValue(program + ".ErrorMessage", errorMessage);
				// doCallAndReturn runs the program and returns the output ErrorMessage field; a
				// blank value means success.
				errorMessage = (String) doCallAndReturn(this.pcml, program, "ErrorMessage");
				if (errorMessage.trim().length() > 0) {
					logger.error("Error returned from " + program + " = " + errorMessage.trim() + " See the joblog for Job " + os400JobNumber.trim() + "/"
							+ os400JobUser.trim() + "/" + os400JobName.trim());
				}
			}
		} catch (PcmlException ex) {
			// The two catch blocks treat failures the same way: each logs and wraps the cause, and
			// their texts differ only in a trailing ". ".
			String errorText = "Error calling RBN8410 to " + function.trim() + " Performance Metrics. ";
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling RBN8410 to " + function.trim() + " Performance Metrics";
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			// The release runs in finally, so the borrowed connection goes back on success and on
			// every thrown exception.
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
		// This check sits after the try, so a program-reported error is thrown with the connection
		// already released and is not rewrapped by the catch blocks above.
		if ((errorMessage == null) || (errorMessage.trim().length() <= 0)) {
			return;
		}
		String errorText = "Error received trying to " + function.trim() + " Performance Metrics (RBN8410) " + errorMessage;
		throw new ActionFailedException(errorText);
	}

	/**
	 * Sends a severity 1 message under application NETNODE. The manager lookup sits outside the
	 * try, so a failure in getManagerOrFail propagates to the caller. Failures in the send itself
	 * are only logged.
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
