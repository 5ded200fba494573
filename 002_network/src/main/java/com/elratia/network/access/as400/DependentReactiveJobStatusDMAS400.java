/*
 * Sends commands to program RBN081R in a library the caller names. addDependentStatusEntry passes
 * "*ADD" with a target system name and message data, and processDependentStatus passes "*REL" with
 * blank placeholders. Each call runs either on a connection the caller supplies, accepted only
 * when it is a WrappedAS400, or on one borrowed from the pool and released in finally. A fresh
 * ProgramCallDocument is built per call from the PCML resource named after this class, and
 * byte-array message data is first turned into text using the connection's CCSID. Failures are
 * logged and reported as a false return rather than thrown.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.network.core.dm.DependentReactiveJobStatusDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DependentReactiveJobStatusDMAS400 extends AbstractProgramCallManager implements DependentReactiveJobStatusDM {

    private static final String PCML_FILE = DependentReactiveJobStatusDMAS400.class.getName();

    private static Logger logger = LogManager.getLogger(DependentReactiveJobStatusDMAS400.class);

    /**
     * Uses the pool-only base constructor; the library is not fixed here but supplied on each
     * call.
     */
    public DependentReactiveJobStatusDMAS400(String pool) throws PcmlException {
        super(PCML_FILE, pool);
        setName("NETWORK.DependentReactiveJobStatusDM");
    }

    /**
     * Passes null as the connection, so checkConnection reports false and both the byte conversion
     * and the program call borrow their own pooled connection.
     */
    public boolean addDependentStatusEntry(String libraryName, String systemName, byte[] messageData) {
        return addDependentStatusEntry(null, libraryName, systemName, messageData);
    }

    /**
     * Converts the message data to a String and adds the entry.
     * Provide a pre-built connection to the AS/400.
     */
    public boolean addDependentStatusEntry(Object connection, String libraryName, String systemName, byte[] messageData) {
        // If the conversion fails, bytesToString returns null, and that null is passed on as the
        // message data.
        String data = bytesToString(connection, messageData);

        return addDependentStatusEntry(connection, libraryName, systemName, data);
    }

    /**
     * For callers that already have text; a null connection means a pooled one is borrowed.
     */
    public boolean addDependentStatusEntry(String libraryName, String systemName, String messageData) {
        return addDependentStatusEntry(null, libraryName, systemName, messageData);
    }

    /**
     * Provide a pre-built connection if one is available.
     */
    public boolean addDependentStatusEntry(Object connection, String libraryName, String systemName, String messageData) {
        // Call RBN081R with "*ADD" and systemName.
        WrappedAS400 as400 = null;
        // Decided once up front so that finally releases only a connection this method borrowed,
        // never the caller's.
        boolean usePassedConnection = checkConnection(connection);

        boolean rc = false;

        try {
            if (usePassedConnection) {
                as400 = (WrappedAS400)connection;
            } else {
                // A borrow failure lands in the catch-all below and yields false; as400 stays
                // null, so finally skips the release.
                as400 = borrowConnection();
            }

            // A fresh ProgramCallDocument is built into a local variable on every call, so no other
            // thread can replace it.
            ProgramCallDocument pcml;
            // The local pcml shadows the base class's shared document, so these calls never touch
            // it. The constructor overload is picked by wrapper type, matching the cast used for
            // setSystem below.
            if (as400 instanceof WrappedAS400Secure) {
                pcml = new ProgramCallDocument((SecureAS400)as400, PCML_FILE);
            } else {
                pcml = new ProgramCallDocument((AS400)as400, PCML_FILE);
            }

            synchronized(pcml) {
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400)as400);
                } else {
                    pcml.setSystem((AS400)as400);
                }

                // Program Name
                pcml.setPath("RBN081R", "/QSYS.lib/" + libraryName + ".lib/RBN081R.pgm");
                // Parameters
                pcml.setValue("RBN081R.command", "*ADD");
                pcml.setValue("RBN081R.toSystem", systemName);
                pcml.setValue("RBN081R.messageData", messageData);

                // Call the program
                rc = pcml.callProgram("RBN081R");

                // On a false return, the host messages for the call are logged one per line as id
                // and text before failure is reported.
                if (! rc) {
                    // get error messages
                    AS400Message[] msgs = pcml.getMessageList("RBN081R");

                    // Show each message
                    for (int m = 0; m < msgs.length; ++m) {
                        String msgId = msgs[m].getID();
                        String msgText = msgs[m].getText();

                        logger.debug("    " + msgId + " - " + msgText);
                    }
                    logger.debug("  ** Call to RBN081R failed.");

                    return false;
                } else {
                    return true;
                }
            }
        } catch (PcmlException e) {
            // PCML errors are logged with stack trace, message and a banner, then reported as
            // false like any other failure.
            logger.debug("  Couldn't call the program", e);
            logger.debug(e.getLocalizedMessage());
            logger.debug("  *** Call to RBN081R failed. ***");
            return false;
        } catch (Exception ex) {
            logger.debug("Error processing Dependent Reactive Job Status.", ex);
            return false;
        } finally {
            if (! usePassedConnection && as400 != null) {
                releaseConnection(as400);
            }
        }
    }

    /**
     * @see com.elratia.network.core.dm.DependentReactiveJobStatusDM#processDependentStatus(java.lang.String)
     */
    public boolean processDependentStatus(String libraryName) {
        // Delegates with a null connection, so a pooled connection is borrowed and released
        // inside.
        return processDependentStatus(null, libraryName);
    }

    /**
     * @see com.elratia.network.core.dm.DependentReactiveJobStatusDM#processDependentStatus(java.lang.Object, java.lang.String)
     */
    public boolean processDependentStatus(Object connection, String libraryName) {
        // Call RBN081R with "*REL".
        WrappedAS400 as400 = null;
        boolean usePassedConnection = checkConnection(connection);

        boolean rc = false;

        try {
            if (usePassedConnection) {
                as400 = (WrappedAS400)connection;
            } else {
                as400 = borrowConnection();
            }

            ProgramCallDocument pcml;
            if (as400 instanceof WrappedAS400Secure) {
                pcml = new ProgramCallDocument((SecureAS400)as400, PCML_FILE);
            } else {
                pcml = new ProgramCallDocument((AS400)as400, PCML_FILE);
            }

            synchronized(pcml) {
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400)as400);
                } else {
                    pcml.setSystem((AS400)as400);
                }

                // Program Name
                pcml.setPath("RBN081R", "/QSYS.lib/" + libraryName + ".lib/RBN081R.pgm");
                // Parameters
                pcml.setValue("RBN081R.command", "*REL");
                // "*REL" uses no target system or data here, so single blanks fill those
                // parameters.
                pcml.setValue("RBN081R.toSystem", " ");
                pcml.setValue("RBN081R.messageData", " ");

                // Call the program
                rc = pcml.callProgram("RBN081R");

                if (! rc) {
                    // get error messages
                    AS400Message[] msgs = pcml.getMessageList("RBN081R");

                    // Show each message
                    for (int m = 0; m < msgs.length; ++m) {
                        String msgId = msgs[m].getID();
                        String msgText = msgs[m].getText();

                        logger.debug("    " + msgId + " - " + msgText);
                    }
                    logger.debug("  ** Call to RBN081R failed.");

                    return false;
                } else {
                    return true;
                }
            }
        } catch (PcmlException e) {
            logger.debug("  Couldn't call the program", e);
            logger.debug(e.getLocalizedMessage());
            logger.debug("  *** Call to RBN081R failed. ***");
            return false;
        } catch (Exception ex) {
            logger.debug("Error processing Dependent Reactive Job Status.", ex);
            return false;
        } finally {
            if (! usePassedConnection && as400 != null) {
                releaseConnection(as400);
            }
        }
    }

    /**
     * This method is used to convert the messageData byte[] into a String.
     */
    private String bytesToString(Object connection, byte[] bytes) {
        WrappedAS400 as400 = null;
        // Uses the caller's connection when it is valid; otherwise borrows one only to read its
        // CCSID for the conversion.
        boolean usePassedConnection = checkConnection(connection);

        try {
            if (usePassedConnection) {
                as400 = (WrappedAS400)connection;
            } else {
                as400 = borrowConnection();
            }
        } catch (Exception ex) {
            // Any borrow failure ends the conversion with null rather than an exception.
            logger.debug("Unable to borrow an AS/400 connection.", ex);
            return null;
        }

        if (as400 != null) {
            try {
                // The conversion uses the CCSID of the connected system, so the same bytes decode
                // differently on systems with different CCSIDs.
                CharConverter cc = new CharConverter(as400.getCcsid());

                return cc.byteArrayToString(bytes);
            } catch (UnsupportedEncodingException ex) {
                logger.debug("Couldn't get a CharConverter for CCSID " + as400.getCcsid());
                return null;
            } finally {
                // Released right after the conversion, because the borrowed connection is needed
                // only for its CCSID.
                if (! usePassedConnection && as400 != null) {
                    releaseConnection(as400);
                }
            }
        } else {
            // Reached when borrowConnection returns null without throwing.
            logger.debug("We could NOT convert the data[] to a String.");
            return null;
        }
    }

    private boolean checkConnection(Object connection) {
        // Only a WrappedAS400 counts. Null or any other object makes callers borrow from the pool
        // instead, and a non-null object of the wrong type is only logged at debug level.
        boolean usePassedConnection = connection instanceof WrappedAS400;

        if (logger.isDebugEnabled()) {
            if (! usePassedConnection && connection != null) {
                logger.debug("Invalid connection type passed " + connection.getClass() + ".  Need WrappedAS400.");
            }
        }

        if (logger.isTraceEnabled()) {
            if (usePassedConnection) {
                logger.trace("DependentReactiveJobStatusDMAS400 is using a shared connection.");
            }
        }

        return usePassedConnection;
    }
}
