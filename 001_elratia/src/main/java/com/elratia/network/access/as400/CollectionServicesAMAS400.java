/*
 * Queries and changes IBM i Collection Services by calling host programs described in a PCML
 * resource. Each public method borrows a pooled connection and picks SecureAS400 or plain AS400
 * typing from the wrapper's class. It then points a program call at a program, runs it and
 * releases the connection in finally. isActive, getLibraryName and isUpToDate reuse the inherited
 * shared pcml document, while the interval methods build a new ProgramCallDocument per call and
 * address programs in the product library. Every public method is synchronized, because they share
 * pcml and useSecure. isActive and getLibraryName turn failures into false or null, while the
 * other three methods throw ActionFailedException.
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

public class CollectionServicesAMAS400 extends AbstractProgramCallManager implements CollectionServicesAM {

    /**
     * Program entry in the PCML document. isActive and getLibraryName call it, and isUpToDate
     * reuses the same entry with a different program path.
     */
    public static final String PGM_NAME = "RBN8403";
    // The path name of PCML resource.
    private static final String PCML_FILE = "com.elratia.network.access.as400.CollectionServicesAMAS400";
    /**
     * Names of output fields read back from the PGM_NAME entry after a call.
     */
    private static final String RTN_CODE = "RTN_CODE";
    private static final String COLLIB = "COLLIB";
    /**
     * Each method that reads this sets it from the borrowed connection's type before use. It is
     * shared across calls, and the synchronized methods keep that to one caller at a time.
     */
    private boolean useSecure = false;
    private static Logger logger = LogManager.getLogger(CollectionServicesAMAS400.class);

    public CollectionServicesAMAS400(String pool, String networkLibrary) throws PcmlException {
        super(PCML_FILE, pool, networkLibrary);
        setName("NETWORK.CollectionServicesAM");
    }

    /**
     * Returns true only when RTN_CODE comes back as the string "1". Failures are logged and
     * reported as false rather than thrown.
     */
    public synchronized boolean isActive() throws ActionFailedException {
        WrappedAS400 as400 = null;
        try {
            as400 = borrowConnection();
            // System and path are set again on each call because the inherited document is shared
            // and the pool may hand back a different connection.
            if (as400 instanceof WrappedAS400Secure) {
                useSecure = true;
                pcml.setSystem((SecureAS400) as400);
            } else {
                useSecure = false;
                pcml.setSystem((AS400) as400);
            }

            // locate the program through the library list
            String path = QSYSObjectPathName.toPath("*LIBL", PGM_NAME, "PGM");
            pcml.setPath(PGM_NAME, path);

            String returnCode = (String) doCallAndReturn(PGM_NAME, RTN_CODE);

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
            // Any other failure, such as a null return code, falls through to the final return
            // false.
            logger.warn("Robot Network may not be collecting performance metrics. An error occurred when checking the status of Collection Services.");
            t.printStackTrace();
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }
        return false;
    }

    /**
     * Returns the COLLIB output as a String, or null when any step fails. Failures are logged, not
     * thrown, so callers must check for null.
     */
    public synchronized String getLibraryName() throws ActionFailedException {
        WrappedAS400 as400 = null;
        try {
            as400 = borrowConnection();
            if (as400 instanceof WrappedAS400Secure) {
                useSecure = true;
                pcml.setSystem((SecureAS400) as400);
            } else {
                useSecure = false;
                pcml.setSystem((AS400) as400);
            }

            // locate the program through the library list
            String path = QSYSObjectPathName.toPath("*LIBL", PGM_NAME, "PGM");
            pcml.setPath(PGM_NAME, path);

            return (String) doCallAndReturn(PGM_NAME, COLLIB);
        } catch (PcmlException e) {
            logger.warn("Error occurred trying to retrieve collection services library name", e);
        } catch (ResourceUnavailableException e) {
            logger.warn("Resource unavailable trying to retrieve collection services library name", e);
        } catch (Throwable t) {
            logger.warn("Unable to retrieve collection services library name", t);
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }
        return null;
    }

    /**
     * Runs the interval-change program from the product library rather than the library list, with
     * interval as its only input. The job lookup is only for logging. Any call failure becomes
     * ActionFailedException naming the server job, or "Unavailable" when the lookup failed.
     */
    public synchronized void setCollectionInterval(int interval) throws ActionFailedException {
        final String CHANGE_INTERVAL = "RBN8404";
        WrappedAS400 as400 = null;
        String os400JobName = "Unavailable";
        String os400JobNumber = "Unavailable";
        String os400JobUser = "Unavailable";
        try {
            as400 = borrowConnection();
            try {
                // trying to find server job to show in logs.
                if (as400 instanceof WrappedAS400Secure) {
                    useSecure = true;
                } else {
                    useSecure = false;
                }
                Job[] commandJobs = null;
                if (useSecure) {
                    commandJobs = ((SecureAS400) as400).getJobs(AS400.COMMAND);
                } else {
                    commandJobs = ((AS400) as400).getJobs(AS400.COMMAND);
                }
                // No command-server job means the service is not yet connected, so connecting it
                // and asking again gives a job to name in logs. If the list is still empty,
                // commandJobs[0] throws and the inner catch leaves the three names at
                // "Unavailable".
                if (commandJobs.length == 0) {
                    if (useSecure) {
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
            } catch (Exception e) {
                // We are not going to worry about the job number actually working
            }

            logger.debug("Changing the Performance Metrics Collection Interval using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());
            // A fresh ProgramCallDocument is built for every call and kept local, so two
            // concurrent callers never share a document.
            ProgramCallDocument callDocument;
            if (useSecure) {
                callDocument = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
            } else {
                callDocument = new ProgramCallDocument((AS400) as400, PCML_FILE);
            }

            synchronized (callDocument) {
                if (useSecure) {
                    callDocument.setSystem((SecureAS400) as400);
                } else {
                    callDocument.setSystem((AS400) as400);
                }

                // set the incoming fixed parameters
                callDocument.setPath(CHANGE_INTERVAL, "/QSYS.lib/" + super.productLibrary + ".lib/" + CHANGE_INTERVAL + ".pgm");
                callDocument.setValue(CHANGE_INTERVAL + ".Interval", interval);

                // The returned value is discarded; success is shown only by no exception being
                // thrown.
                doCallAndReturn(callDocument, CHANGE_INTERVAL, null);
            }
        } catch (PcmlException ex) {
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

    /**
     * Calls the retrieve program from the product library and returns the interval it reports. Job
     * lookup and logging follow setCollectionInterval; exceptions become ActionFailedException,
     * while a failed call or a non-positive interval is logged and returned as a number.
     */
    public synchronized int getCollectionInterval() throws ActionFailedException {
        final String RETRIEVE_INTERVAL = "RBN8411";
        WrappedAS400 as400 = null;
        String os400JobName = "Unavailable";
        String os400JobNumber = "Unavailable";
        String os400JobUser = "Unavailable";

        int collectionInterval = 0;
        String errorMessage = " ";

        try {
            as400 = borrowConnection();
            try {
                // trying to find server job to show in logs.
                if (as400 instanceof WrappedAS400Secure) {
                    useSecure = true;
                } else {
                    useSecure = false;
                }
                Job[] commandJobs = null;
                if (useSecure) {
                    commandJobs = ((SecureAS400) as400).getJobs(AS400.COMMAND);
                } else {
                    commandJobs = ((AS400) as400).getJobs(AS400.COMMAND);
                }
                if (commandJobs.length == 0) {
                    if (useSecure) {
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
            } catch (Exception e) {
                // We are not going to worry about the job number actually working
            }

            logger.debug("Retrieving the Performance Metrics Collection Interval using server job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());
            ProgramCallDocument callDocument;
            if (useSecure) {
                callDocument = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
            } else {
                callDocument = new ProgramCallDocument((AS400) as400, PCML_FILE);
            }

            synchronized (callDocument) {
                if (useSecure) {
                    callDocument.setSystem((SecureAS400) as400);
                } else {
                    callDocument.setSystem((AS400) as400);
                }

                // set the incoming fixed parameters
                callDocument.setPath(RETRIEVE_INTERVAL, "/QSYS.lib/" + super.productLibrary + ".lib/" + RETRIEVE_INTERVAL + ".pgm");
                // Both fields are seeded before the call, so a call that returns false leaves them
                // at 0 and a single blank.
                callDocument.setValue(RETRIEVE_INTERVAL + ".Interval", collectionInterval);
                callDocument.setValue(RETRIEVE_INTERVAL + ".ErrorMessage", errorMessage);

                boolean rc = false;

                rc = callDocument.callProgram(RETRIEVE_INTERVAL);
                // On a false result each program message is logged and the seeded values stay. The
                // seeded blank has length 1, so the error line below is also written and the
                // method goes on to warn and return 0.
                if (rc != true) {
                    AS400Message[] msgs = callDocument.getMessageList(RETRIEVE_INTERVAL);
                    for (int m = 0; m < msgs.length; ++m) {
                        String msgId = msgs[m].getID();
                        String msgText = msgs[m].getText();
                        logger.error("    " + msgId + " - " + msgText);
                    }
                    logger.error("** Call to " + RETRIEVE_INTERVAL + " failed. See messages above **");
                } else {
                    // The cast expects an Integer from the document. Any other type throws
                    // ClassCastException, which the generic catch turns into
                    // ActionFailedException.
                    collectionInterval = (Integer) callDocument.getValue(RETRIEVE_INTERVAL + ".Interval");
                    errorMessage = (String) callDocument.getValue(RETRIEVE_INTERVAL + ".ErrorMessage");
                }

                if (errorMessage.length() > 0) {
                    logger.error("Error retrieving IBM's Collection Services Collection Interval (" + RETRIEVE_INTERVAL + ") - " + errorMessage + " Additional information may be in the joblog for Job " + os400JobNumber.trim() + "/" + os400JobUser.trim() + "/" + os400JobName.trim());
                }
                // For example, a reported interval of 15 returns 15 here. A value of 0 or below
                // skips this, logs the warning and is returned after the finally releases the
                // connection.
                if (collectionInterval > 0) {
                    return collectionInterval;
                }
                logger.warn("Retrieving the current collection interval returned " + collectionInterval + " it will not be changed.");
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
     * Returns true only when RTN_CODE is "1". Unlike isActive, every failure is logged and
     * rethrown as ActionFailedException instead of being read as false.
     */
    public synchronized boolean isUpToDate() throws ActionFailedException {
        WrappedAS400 as400 = null;
        try {
            as400 = borrowConnection();
            if (as400 instanceof WrappedAS400Secure) {
                super.pcml.setSystem((SecureAS400) as400);
            } else {
                pcml.setSystem((AS400) as400);
            }

            // point the program call at RBN8412 through the library list
            String path = QSYSObjectPathName.toPath("*LIBL", "RBN8412", "PGM");
            // This points the shared PGM_NAME entry at RBN8412. isActive and getLibraryName set
            // their own path before each call, so the change does not carry over to them.
            pcml.setPath(PGM_NAME, path);

            String returnCode = (String) doCallAndReturn(PGM_NAME, RTN_CODE);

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
            // Runs on every exit, including the returns from inside the try.
            if (as400 != null) {
                releaseConnection(as400);
            }
        }
    }
}
