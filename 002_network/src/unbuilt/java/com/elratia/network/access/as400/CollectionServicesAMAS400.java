/*
 * Queries and changes IBM i Collection Services by calling host programs through the PCML document
 * inherited from AbstractProgramCallManager. Every public method is synchronized, borrows a pooled
 * connection, and binds it to the document with setSystem. It then sets a program path, makes the
 * call and reads output fields, and releases the connection in a finally block. The useSecure flag
 * records whether the borrowed connection is the secure wrapper, and this picks the cast. The
 * interval methods build a fresh ProgramCallDocument into the shared pcml field and call programs
 * in productLibrary; they also look up the COMMAND server job so log messages can name the job
 * whose joblog to inspect.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.CollectionServicesAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An Access Manager class that can issue commands to IBM's Collection Services on the i5
 * 
 */
public class CollectionServicesAMAS400 extends AbstractProgramCallManager implements CollectionServicesAM {
	/**
	 * PCML program entry shared by isActive, getLibraryName and isUpToDate; the latter points this
	 * entry at a different program object.
	 */
	public static final String PGM_NAME = "RBN8403";

	private static final String PCML_FILE = "com.elratia.network.access.as400.CollectionServicesAMAS400";

	/**
	 * Output field of the PCML program entry, read with doCallAndReturn; "1" is the only value
	 * treated as a positive answer.
	 */
	private static final String RTN_CODE = "RTN_CODE";

	/**
	 * Output field holding the Collection Services library name.
	 */
	private static final String COLLIB = "COLLIB";

	/**
	 * Instance state rewritten on each borrow, so it describes only the most recent connection;
	 * the synchronized methods keep one call from seeing another call's value.
	 */
	private boolean useSecure = false;

	/** The logger. */
	private static Logger logger = LogManager.getLogger(CollectionServicesAMAS400.class);

	/**
	 * The PCML definition is loaded by the superclass from PCML_FILE, together with the pool name
	 * and network product library.
	 */
	public CollectionServicesAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(PCML_FILE, pool, networkLibrary);

		setName("NETWORK.CollectionServicesAM");
	}

	/**
	 * @see com.elratia.network.core.dm.CollectionServicesAM#isActive()
	 */
	@Override
	public synchronized boolean isActive() throws ActionFailedException {
		// call RBN8403 to get the status of Collection Services;
		// any error is reported as not active
		WrappedAS400 as400 = null;
		// Unlike isUpToDate, every failure here is logged and reported as not active instead of
		// being thrown.
		try {
			as400 = borrowConnection();

			// The secure subclass must be passed as SecureAS400; otherwise the plain AS400 cast is
			// used.
			if (as400 instanceof WrappedAS400Secure) {
				useSecure = true;
				pcml.setSystem((SecureAS400)as400);
			} else {
				useSecure = false;
				pcml.setSystem((AS400)as400);
			}

			// *LIBL lets the job's library list resolve the program instead of a fixed library.
			String path = QSYSObjectPathName.toPath("*LIBL", PGM_NAME, "PGM");
			pcml.setPath(PGM_NAME, path);

			// do call and return the RTN_CODE field
			String returnCode = (String)doCallAndReturn(PGM_NAME, RTN_CODE);
			// Only the exact string "1" means active; any other code, such as "0" or blanks,
			// yields false.
			if (returnCode.equals("1")) {
				return true;
			} else {
				return false;
			}
		} catch (PcmlException e) {
			logger.warn("An error occurred when checking the status of Collection Services.", e);
			return false;
		} catch (ResourceUnavailableException e) {
			logger.warn("An error occurred when checking the status of Collection Services.", e);
			return false;
		} catch (Throwable t) {
			// This branch prints the stack trace to standard error and logs only the text.
			logger.warn("Robot Network may not be collecting performance metrics. An error occurred when checking the status of Collection Services.");
			t.printStackTrace();
			return false;
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	/**
	 * @see com.elratia.network.core.dm.CollectionServicesAM#getLibraryName()
	 */
	@Override
	public synchronized String getLibraryName() throws ActionFailedException {
		// Returns the COLLIB output field, or null on any failure, so callers must handle null.
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();

			if (as400 instanceof WrappedAS400Secure) {
				useSecure = true;
				pcml.setSystem((SecureAS400)as400);
			} else {
				useSecure = false;
				pcml.setSystem((AS400)as400);
			}

			String path = QSYSObjectPathName.toPath("*LIBL", PGM_NAME, "PGM");
			pcml.setPath(PGM_NAME, path);

			// do call and return the COLLIB field
			return (String)doCallAndReturn(PGM_NAME, COLLIB);
		} catch (PcmlException e) {
			logger.warn("Error occurred trying to retrieve collection services library name", e);
			return null;
		} catch (ResourceUnavailableException e) {
			logger.warn("Resource unavailable trying to retrieve collection services library name", e);
			return null;
		} catch (Throwable t) {
			logger.warn("Unable to retrieve collection services library name", t);
			return null;
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	/**
	 * Calls RBN8404 from productLibrary with the new interval; failures are logged with the server
	 * job identity and rethrown as ActionFailedException.
	 */
	@Override
	public synchronized void setCollectionInterval(int interval) throws ActionFailedException {
		final String CHANGE_INTERVAL = "RBN8404";

		WrappedAS400 as400 = null;

		// Get Job information for usage in logging
		String os400JobName = "Unavailable";
		String os400JobNumber = "Unavailable";
		String os400JobUser = "Unavailable";

		try {
			// get secure as400, if applicable
			as400 = borrowConnection();

			// Job lookup is only for log text; any failure here is swallowed and the three names
			// stay "Unavailable".
			try {
				if (as400 instanceof WrappedAS400Secure) {
					useSecure = true;
				} else {
					useSecure = false;
				}
				// Get the server job of the COMMAND service
				Job[] commandJobs = null;
				if (useSecure) {
					commandJobs = ((SecureAS400)as400).getJobs(AS400.COMMAND);
				} else {
					commandJobs = ((AS400)as400).getJobs(AS400.COMMAND);
				}
				// With no COMMAND job yet, the service is connected and queried again so index 0
				// can exist; if the list is still empty, the index throws and the inner catch
				// swallows it.
				if (commandJobs.length == 0) {
					if (useSecure) {
						((SecureAS400)as400).connectService(AS400.COMMAND);
						commandJobs = ((SecureAS400)as400).getJobs(AS400.COMMAND);
					} else {
						((AS400)as400).connectService(AS400.COMMAND);
						commandJobs = ((AS400)as400).getJobs(AS400.COMMAND);
					}
				}
				Job serverJob = commandJobs[0];
				os400JobName = serverJob.getName();
				os400JobNumber = serverJob.getNumber();
				os400JobUser = serverJob.getUser();
			} catch (Exception e) {
				// we tried!
			}

			logger.debug("Changing the Performance Metrics Collection Interval using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());

			if (useSecure) {
				// Assigning a new document replaces the shared pcml field, so later calls by the
				// other methods on this object use this document too.
				pcml = new ProgramCallDocument((SecureAS400)as400, PCML_FILE);
			} else {
				pcml = new ProgramCallDocument((AS400)as400, PCML_FILE);
			}

			// Lock the PCML document to ensure only one call is made at a time.
			// The PCML is obviously not usable across multiple threads unless you lock it. 
			synchronized (pcml) {
				// Specify the program to call
				if (useSecure) {
					pcml.setSystem((SecureAS400)as400);
				} else {
					pcml.setSystem((AS400)as400);
				}
				// Builds an IFS path into the product library rather than using *LIBL; with
				// productLibrary "LIB" it becomes "/QSYS.lib/LIB.lib/RBN8404.pgm".
				pcml.setPath(CHANGE_INTERVAL, "/QSYS.lib/" + productLibrary + ".lib/" + CHANGE_INTERVAL + ".pgm");

				// The interval is the program's only input here; doCallAndReturn is given null
				// because no output field is read.
				pcml.setValue(CHANGE_INTERVAL + ".Interval", interval);

				// Launch the program (no return value)
				doCallAndReturn(pcml, CHANGE_INTERVAL, null);
			}
		} catch (PcmlException ex) {
			// Both catch branches build the same message; the job number, user and name point to
			// the joblog holding host-side details.
			String errorText = "Error calling " + CHANGE_INTERVAL + " to change the Collection Interval to " + interval + " See the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim();
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling " + CHANGE_INTERVAL + " to change the Collection Interval to " + interval + " See the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim();
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
	}

	@Override
	public synchronized int getCollectionInterval() throws ActionFailedException {
		// Reads the current interval via RBN8411, logging host messages when the call fails.
		final String RETRIEVE_INTERVAL = "RBN8411";

		// Stays 0 if the call fails, which makes the method fall through to the final return.
		int collectionInterval = 0;
		String errorMessage = " ";

		WrappedAS400 as400 = null;

		// Get Job information for usage in logging
		String os400JobName = "Unavailable";
		String os400JobNumber = "Unavailable";
		String os400JobUser = "Unavailable";

		try {
			// get secure as400, if applicable
			as400 = borrowConnection();

			try {
				if (as400 instanceof WrappedAS400Secure) {
					useSecure = true;
				} else {
					useSecure = false;
				}
				// Get the server job of the COMMAND service
				Job[] commandJobs = null;
				if (useSecure) {
					commandJobs = ((SecureAS400)as400).getJobs(AS400.COMMAND);
				} else {
					commandJobs = ((AS400)as400).getJobs(AS400.COMMAND);
				}
				if (commandJobs.length == 0) {
					if (useSecure) {
						((SecureAS400)as400).connectService(AS400.COMMAND);
						commandJobs = ((SecureAS400)as400).getJobs(AS400.COMMAND);
					} else {
						((AS400)as400).connectService(AS400.COMMAND);
						commandJobs = ((AS400)as400).getJobs(AS400.COMMAND);
					}
				}
				Job serverJob = commandJobs[0];
				os400JobName = serverJob.getName();
				os400JobNumber = serverJob.getNumber();
				os400JobUser = serverJob.getUser();
			} catch (Exception e) {
				// we tried!
			}

			logger.debug("Retrieving the Performance Metrics Collection Interval using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());

			if (useSecure) {
				pcml = new ProgramCallDocument((SecureAS400)as400, PCML_FILE);
			} else {
				pcml = new ProgramCallDocument((AS400)as400, PCML_FILE);
			}

			// Lock the PCML document to ensure only one call is made at a time.
			// The PCML is obviously not usable across multiple threads unless you lock it. 
			synchronized (pcml) {
				// Specify the program to call
				if (useSecure) {
					pcml.setSystem((SecureAS400)as400);
				} else {
					pcml.setSystem((AS400)as400);
				}
				pcml.setPath(RETRIEVE_INTERVAL, "/QSYS.lib/" + productLibrary + ".lib/" + RETRIEVE_INTERVAL + ".pgm");

				// initialize parameters to the program call
				pcml.setValue(RETRIEVE_INTERVAL + ".Interval", collectionInterval);
				pcml.setValue(RETRIEVE_INTERVAL + ".ErrorMessage", errorMessage);

				// Launch the program
				boolean rc = false;
				// callProgram is used directly instead of doCall so that, on a false result, the
				// message list can be read and logged.
				rc = pcml.callProgram(RETRIEVE_INTERVAL);              
				if (rc == false) {
					// Program failed, there were errors... retrieve the message list and show the messages received
					AS400Message[] msgs = pcml.getMessageList(RETRIEVE_INTERVAL);                   
					for (int m = 0; m < msgs.length; m++){
						String msgId = msgs[m].getID();
						String msgText = msgs[m].getText();
						logger.error("    " + msgId + " - " + msgText);
					}                
					logger.error("** Call to " + RETRIEVE_INTERVAL + " failed. See messages above **");
				} else {
					collectionInterval = (Integer)pcml.getValue(RETRIEVE_INTERVAL + ".Interval");
					errorMessage = (String)pcml.getValue(RETRIEVE_INTERVAL + ".ErrorMessage");
				}
				// A failed call leaves errorMessage at its initial single space (length 1), so
				// this error is also logged in that case with blank text.
				if (errorMessage.length() > 0) {
					logger.error("Error retrieving IBM's Collection Services Collection Interval (RBN8411) - " + errorMessage + " Additional information may be in the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());
				}
				// Only positive values return here; for example, a host value of 0 logs the
				// warning, leaves the block and is returned as 0 by the final return.
				if (collectionInterval > 0) {
					return collectionInterval;
				} else {
					logger.warn("Retrieving the current collection interval returned " + collectionInterval + " it will not be changed.");
				}
			}
		} catch (PcmlException ex) {
			String errorText = "Error calling " + RETRIEVE_INTERVAL + " to retrieve IBM's Collection Interval. See the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim();
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Error calling " + RETRIEVE_INTERVAL + " to retrieve IBM's Collection Interval.  See the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim();
			logger.error(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
				as400 = null;
			}
		}
		return collectionInterval;
	}

	/**
	 * @see com.elratia.network.core.dm.CollectionServicesAM#isUpToDate()
	 */
	@Override
	public synchronized boolean isUpToDate() throws ActionFailedException {
		// call RBN8412 through the RBN8403 program entry
		// to get the update level of Collection Services
		WrappedAS400 as400 = null;
		// Unlike isActive, failures here are wrapped in ActionFailedException and thrown.
		try {
			as400 = borrowConnection();

			if (as400 instanceof WrappedAS400Secure) {
				pcml.setSystem((SecureAS400)as400);
			} else {
				pcml.setSystem((AS400)as400);
			}

			// The RBN8412 program object is bound to the RBN8403 PCML entry, so RBN8403's
			// parameter layout, including RTN_CODE, is used for this call.
			String path = QSYSObjectPathName.toPath("*LIBL", "RBN8412", "PGM");
			pcml.setPath(PGM_NAME, path);

			// do call and return the RTN_CODE field
			String returnCode = (String)doCallAndReturn(PGM_NAME, RTN_CODE);
			// "1" means Collection Services is at the required level; any other code reports
			// false.
			if (returnCode.equals("1")) {
				return true;
			} else {
				return false;
			}
		} catch (PcmlException e) {
			String errorText = "An error occurred when checking the PTF level of Collection Services.";
			logger.warn(errorText, e);
			throw new ActionFailedException(errorText, e);
		} catch (ResourceUnavailableException e) {
			String errorText = "An error occurred when checking the PTF level of Collection Services.";
			logger.warn(errorText, e);
			throw new ActionFailedException(errorText, e);
		} catch (Throwable t) {
			String errorText = "Robot Network is not collecting performance metrics. An error occurred when checking the PTF level of Collection Services.";
			t.printStackTrace();
			logger.warn(errorText, t);
			throw new ActionFailedException(errorText, t);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}
}
