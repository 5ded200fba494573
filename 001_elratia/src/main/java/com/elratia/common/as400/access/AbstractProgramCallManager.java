/*
 * Runs programs described in a PCML document on an IBM i system and turns any failed call into a
 * ResourceUnavailableException. Subclasses set input values on the shared document and then call
 * doCall or doCallAndReturn, which pass it to the static doCallAndReturn. That method first sets
 * the connection's command-server job to reply to inquiry messages with *DFT, then runs the
 * program and either returns null or reads the named output value. The inner document subclass
 * logs each program call and each value set, but only when trace logging is on.
 */
package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractProgramCallManager extends AbstractAS400Manager {

	private static final Logger logger = LogManager.getLogger(AbstractProgramCallManager.class);

	/**
	 * One document per manager, shared by every call the subclass makes, so values set for one
	 * call stay in place until they are overwritten.
	 */
	protected ProgramCallDocument pcml;
	protected ClassLoader classloader;

	public AbstractProgramCallManager(String pcmlFileName, String nameOfPool) throws PcmlException {
		this (pcmlFileName, nameOfPool, (String)null, (ClassLoader)null);
	}

	public AbstractProgramCallManager(String pcmlFileName, String nameOfPool, String productLibrary)
																					throws PcmlException {
		this(pcmlFileName, nameOfPool, productLibrary, (ClassLoader)null);
	}

	public AbstractProgramCallManager(String pcmlFileName, String nameOfPool, String productLibrary,
												ClassLoader classloader) throws PcmlException {
		this(pcmlFileName, nameOfPool, productLibrary, classloader, null);
	}

	/**
	 * Every shorter constructor ends up here, passing null for whatever it leaves out; a null
	 * class loader falls back to the loader that loaded the concrete subclass.
	 */
	public AbstractProgramCallManager(String pcmlFileName, String nameOfPool, String productLibrary,
												ClassLoader classloader, String aspGroup)
																	throws PcmlException {
		super(nameOfPool, productLibrary, aspGroup);
		if (classloader == null)
			this.classloader = getClass().getClassLoader();
		else
			this.classloader = classloader;

		// The document is built with no system attached (see the inner constructor); the static
		// call reads its system through getSystem(), so a system has to be set before any call.
		pcml = new TracingProgramCallDocument(pcmlFileName, this.classloader);
	}

	protected void doCall(String programName) throws ResourceUnavailableException, PcmlException {
		doCallAndReturn(programName, null);
	}

	protected Object doCallAndReturn(String programName, String parameterName)
												throws ResourceUnavailableException, PcmlException {
		return doCallAndReturn(pcml, programName, parameterName);
	}

	/**
	 * Precondition: pcml and programName are checked for null first. parameterName may be null,
	 * and then nothing is read back after the call.
	 */
	public static Object doCallAndReturn(ProgramCallDocument pcml, String programName, String parameterName)
												throws ResourceUnavailableException, PcmlException {

		ValidationHelper.checkForNull("PCML", pcml);
		ValidationHelper.checkForNull("Program Name", programName);

		Job serverJob = null;
		// Set the job so that it never waits on a message queue
		try {
			// The job is taken from the command service, and the service is connected first if it
			// has no jobs yet; the first job found is the one changed.
			Job[] commandJobs = pcml.getSystem().getJobs(AS400.COMMAND);
			if (commandJobs.length == 0) {
				pcml.getSystem().connectService(AS400.COMMAND);
				commandJobs = pcml.getSystem().getJobs(AS400.COMMAND);
			}

			serverJob = commandJobs[0];
			serverJob.setInquiryMessageReply("*DFT");
			if (serverJob.getCacheChanges())
				serverJob.commitChanges();
		} catch (Exception ex) {
			// Failing to adjust the job is only logged at debug level; the program call still goes
			// ahead.
			logger.debug("Unable to set job/message preferences.", ex);
		}

		boolean rc = pcml.callProgram(programName);
		if (!rc) {
			// Get list of messages
			String msgs = AbstractAS400Manager.messagesToString(pcml.getMessageList(programName));
			ResourceUnavailableException rex = new ResourceUnavailableException(
				"Program call to " + programName + " failed: " + msgs, null);
			// A connection flagged as one-time use gets no job-log hint, so the exception carries
			// only the joined messages.
			boolean isOneTimeUse = false;
			if (pcml.getSystem() instanceof WrappedAS400) {
				if (((WrappedAS400)pcml.getSystem()).isOneTimeUse())
					isOneTimeUse = true;
			}
			if (serverJob != null && !isOneTimeUse) {
				// The hint names the job as number/user/name, for example "Check the job log for
				// 123456/USER/QZRCSRVS on server SYS1".
				String sysName = AS400CommonPCMLManager.retrieveSystemName(serverJob.getSystem());
				String message = "Check the job log for " + serverJob.getNumber() + "/" +
									serverJob.getUser() + "/" + serverJob.getName() +
									" on server " + sysName;
				rex.setRecoveryOptions(new String[] {message});
			}
			throw rex;
		}

		if (parameterName == null) {
			return (null);
		}
		// Output values are addressed as program.parameter, so parameter "RESULT" of program
		// "PGM1" is read as "PGM1.RESULT".
		return pcml.getValue(programName + "." + parameterName);
	}

	/**
	 * Inner (non-static) class so that it can use the outer class's logger; it adds only tracing
	 * and leaves call and value behaviour to the superclass.
	 */
	private class TracingProgramCallDocument extends ProgramCallDocument {

		TracingProgramCallDocument(String docName, ClassLoader cl) throws PcmlException {
			super(null, docName, cl);
		}

		public boolean callProgram(String name) throws PcmlException {
			if (logger.isTraceEnabled()) {
				logger.trace("Calling PCML program: " + name);
			}
			return super.callProgram(name);
		}

		public void setValue(String name, Object value) throws PcmlException {
			traceParams(name, value);
			super.setValue(name, value);
		}

		private void traceParams(String name, Object value) {
			// Returns before building the string, so no work is done and no toString runs on the
			// value unless trace is enabled.
			if (!logger.isTraceEnabled()) return;

			StringBuffer sb = new StringBuffer();
			sb.append("Setting PCML variable ");
			sb.append(name);
			sb.append(" to value ");
			if (value == null) {
				sb.append("null");
			} else {
				sb.append(value.toString());
				sb.append(" [");
				sb.append(value.getClass().getName());
				sb.append("]");

			}
			logger.trace(sb.toString());
		}
	}
}
