package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data manager that hands work to the RBN081M program through a PCML document: it adds queue
 * entries, runs the queue and sends sync requests to nodes. Every call builds a new document on a
 * borrowed or passed connection.
 */
public class QueuedCommunicationsDMAS400 extends AbstractProgramCallManager implements QueuedCommunicationsDM {

    /**
     * Used both as the PCML resource name for the superclass and for each ProgramCallDocument
     * built per call.
     */
    private static final String PCML_FILE = "com.elratia.network.access.as400.QueuedCommunicationsDMAS400";
    private static Logger logger = LogManager.getLogger(QueuedCommunicationsDMAS400.class);
    /**
     * Program name and also the PCML element prefix, so "RBN081M.command" and the other parameter
     * paths depend on this exact value.
     */
    private static final String CQ_ENTRY_PROGRAM_NAME = "RBN081M";

    private static final String CQ_ENTRY_TYPE_ADD = "*ADD";
    private static final String CQ_ENTRY_TYPE_QUEUE = "*QUE";

    // Valid types for manual sync'ing a node
    public static final String CQ_ENTRY_TYPE_SYNC_ALL = "*ALL";
    public static final String CQ_ENTRY_TYPE_SYNC_PROFILES = "*PWD";
    public static final String CQ_ENTRY_TYPE_SYNC_PRODUCTS = "*PRD";
    public static final String CQ_ENTRY_TYPE_SYNC_SYSTEMS = "*SYS";

    /**
     * Destination meaning every system. The sync methods put this in place of a null or empty
     * system name.
     */
    private static final String CQ_ENTRY_SYSTEM_ALL = "*ALL";

    public QueuedCommunicationsDMAS400(String pool) throws PcmlException {
        super(PCML_FILE, pool);
        setName("NETWORK.QueuedCommunicationsDM");
    }

    @Override
    public boolean addCommQueueEntry(String libraryName, String systemName, byte[] messageData) {
        return addCommQueueEntry(null, libraryName, systemName, messageData, null);
    }

    @Override
    public boolean addCommQueueEntry(Object connection, String libraryName, String systemName, byte[] messageData) {
        return addCommQueueEntry(connection, libraryName, systemName, messageData, null);
    }

    @Override
    public boolean addCommQueueEntry(String libraryName, String systemName, String messageData) {
        return addCommQueueEntry(null, libraryName, systemName, null, messageData);
    }

    @Override
    public boolean addCommQueueEntry(Object connection, String libraryName, String systemName, String messageData) {
        return addCommQueueEntry(connection, libraryName, systemName, null, messageData);
    }

    /**
     * Same as the public overloads but with both data forms open; the byte array wins when it is
     * not null.
     */
    private boolean addCommQueueEntry(String libraryName, String systemName, byte[] msgData, String msgDataStr) {
        return addCommQueueEntry(null, libraryName, systemName, msgData, msgDataStr);
    }

    /**
     * Exactly one of msgData and msgDataStr is expected to be set. A passed connection is used as
     * is and never released here; a borrowed one is always released in the finally block. Returns
     * false on a failed call or any exception, and never throws.
     */
    private boolean addCommQueueEntry(Object connection, String libraryName, String systemName, byte[] msgData,
                                      String msgDataStr) {
        WrappedAS400 as400 = null;
        // Only a connection that is an AS400 counts as passed; anything else, null included, makes
        // this method borrow from the pool.
        boolean usePassedConnection = checkConnection(connection);
        boolean rc = false;

        String data = null;

        try {
            if (usePassedConnection) {
                as400 = (WrappedAS400) connection;
            } else {
                as400 = borrowConnection();
            }

            // The secure check must come first, since a secure connection is also an AS400 and
            // would otherwise take the plain branch.
            if (msgData != null) { // We were passed a byte array for the message data.
                // Convert the message data using the system's CCSID.
                if (as400 instanceof WrappedAS400Secure) {
                    // bytesToString returns null when the CCSID has no converter, so the entry is
                    // then sent with null message data and no error is raised.
                    data = bytesToString((SecureAS400) as400, msgData);
                } else {
                    data = bytesToString((AS400) as400, msgData);
                }
            } else { // We were passed the message data as a string.
                // Just immediately assign the message data.
                data = msgDataStr;
            }

            if (logger.isTraceEnabled()) {
                logger.trace("Calling the Communications Queue Entry Program ("
                        + CQ_ENTRY_PROGRAM_NAME
                        + ") with the following parameters:");
                logger.trace("  CQ Entry Type = " + CQ_ENTRY_TYPE_ADD);
                logger.trace("  System Name = " + systemName);
                logger.trace("  Message Data = " + data);
            }

            // Declare the PCML document.
            ProgramCallDocument pcml;
            if (as400 instanceof WrappedAS400Secure) {
                // Each call builds its own local document, so the lock below only guards this
                // call's document.
                pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
            } else {
                pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
            }

            synchronized (pcml) {
                // Set the AS/400.
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) as400);
                } else {
                    pcml.setSystem((AS400) as400);
                }

                // Set the path of the Communications Queue Entry program.
                pcml.setPath(CQ_ENTRY_PROGRAM_NAME, "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME
                        + ".pgm");

                // Set parameters.
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".command",
                        CQ_ENTRY_TYPE_ADD);
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".systemName",
                        systemName);
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".messageData",
                        data);

                // Call the program.
                rc = pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);

                // RC for failure.
                if (!rc) {
                    // If we have messages (i.e. errors), log them.
                    AS400Message[] msgs = pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);
                    // The program returned false, and its messages are logged only at debug level,
                    // so callers see nothing but false.
                    for (int m = 0; m < msgs.length; ++m) {
                        String msgId = msgs[m].getID();
                        String msgText = msgs[m].getText();
                        logger.debug("    " + msgId + " - " + msgText);
                    }
                    logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
                    // Leaving from inside the try still runs the finally block, so a borrowed
                    // connection is released.
                    return false;
                }
            }
        } catch (PcmlException ex) {
            logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
            logger.debug(ex.getLocalizedMessage());
            return false;
        } catch (Exception ex) {
            logger.debug("Error processing Communications Queue entries.", ex);
            return false;
        } finally {
            // A passed connection belongs to the caller and must stay open for them.
            if (!usePassedConnection && as400 != null) {
                releaseConnection(as400);
            }
        }
        return true;
    }

    @Override
    public boolean processCommQueue(String libraryName) {
        return processCommQueue(null, libraryName);
    }

    /**
     * Tells RBN081M to run the queued entries (*QUE). The system name and message data are sent as
     * single blanks rather than empty strings.
     */
    @Override
    public boolean processCommQueue(Object connection, String libraryName) {
        WrappedAS400 as400 = null;
        boolean usePassedConnection = checkConnection(connection);
        boolean rc = false;

        if (logger.isTraceEnabled()) {
            logger.trace("Calling the Communications Queue Entry Program ("
                    + CQ_ENTRY_PROGRAM_NAME
                    + ") with the following parameters:");
            logger.trace("  CQ Entry Type = " + CQ_ENTRY_TYPE_QUEUE);
            logger.trace("  System Name =  ");
            logger.trace("  Message Data =  ");
        }

        try {
            if (usePassedConnection) {
                as400 = (WrappedAS400) connection;
            } else {
                as400 = borrowConnection();
            }

            // Declare the PCML document.
            ProgramCallDocument pcml;
            if (as400 instanceof WrappedAS400Secure) {
                pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
            } else {
                pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
            }

            synchronized (pcml) {
                // Set the AS/400.
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) as400);
                } else {
                    pcml.setSystem((AS400) as400);
                }

                // Set the path of the Communications Queue Entry program.
                pcml.setPath(CQ_ENTRY_PROGRAM_NAME, "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME
                        + ".pgm");

                // Set parameters.
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".command",
                        CQ_ENTRY_TYPE_QUEUE);
                // Blank placeholders fill parameters this command does not use.
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".systemName",
                        " ");
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".messageData",
                        " ");

                // Call the program.
                rc = pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);

                // RC for failure.
                if (!rc) {
                    // If we have messages (i.e. errors), log them.
                    AS400Message[] msgs = pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);
                    for (int m = 0; m < msgs.length; ++m) {
                        String msgId = msgs[m].getID();
                        String msgText = msgs[m].getText();
                        logger.debug("    " + msgId + " - " + msgText);
                    }
                    logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
                    return false;
                }
            }
        } catch (PcmlException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
                logger.debug(ex.getLocalizedMessage());
            }
            return false;
        } catch (Exception ex) {
            logger.debug("Error processing Communications Queue entries.", ex);
            return false;
        } finally {
            if (!usePassedConnection && as400 != null) {
                releaseConnection(as400);
            }
        }
        return true;
    }

    /**
     * Update or delete the given product details on ALL Nodes.
     *
     * @param libraryName     is the library containing the <em>RBN081M</em> program.
     * @param isDelete        If true delete the product. If false, add or update it.
     * @param productInstance is the ProductInstance to be added, updated, or deleted.
     */
    @Override
    public void syncProduct(String libraryName, boolean isDelete, ProductInstance productInstance) {
        syncProduct(libraryName, null, isDelete, productInstance);
    }

    /**
     * Update or delete the given product details on the given system.
     *
     * @param libraryName           is the library containing the <em>RBN081M</em> program.
     * @param destinationSystemName The system to send this command to.
     * @param isDelete              If true delete the product. If false, add or update it.
     * @param productInstance       is the ProductInstance to be added, updated, or deleted.
     */
    @Override
    public void syncProduct(String libraryName, String destinationSystemName, boolean isDelete, ProductInstance productInstance) {
        // A null or empty destination means all systems.
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL; // callSyncProgram would switch it to
            // *ALL anyway.  This just makes it happen sooner.
        }

        // The following is the required format for the data passed in:
        // 3 char, "UPD" or "DLT"
        // 9 char, Product Instance Internal ID (PRDI) left padded with zeros
        // 3 char, Product Code (left justified)
        // 10 char, Product Name (left justified)
        String updateCode = "UPD";

        if (isDelete) {
            updateCode = "DLT";
        }

        // Builds the fixed-width record RBN081M expects: 3 + 9 + 3 + 10 = 25 characters.
        String productPIID = Integer.toString(productInstance.getProductIIDInt());

        if (productPIID.length() < 9) {
            // Left pads with zeros to 9 digits: for ID 42, "00000000042" from index 2 gives
            // "000000042". IDs longer than 9 digits pass through whole, and a negative ID keeps
            // its minus sign, which pushes the later fields out of place.
            productPIID = ("000000000" + productPIID).substring(productPIID.length());
        }

        String productCode = productInstance.getProductCode();

        // Pads short codes with blanks to 3 characters; longer codes are not cut, which shifts the
        // name field.
        if (productCode.length() < 3) {
            productCode = productCode + "   ";
            productCode = productCode.substring(0, 3);
        }

        String productName = productInstance.getName();

        // Same as the code: pad to 10, but a longer name is sent whole and the record grows past
        // 25.
        if (productName.length() < 10) {
            productName = productName + "          ";
            productName = productName.substring(0, 10);
        }

        String data = updateCode + productPIID + productCode + productName;

        callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PRODUCTS, data);
    }

    /**
     * Synchronize the product list on ALL Nodes.
     *
     * @param libraryName is the library containing the <em>RBN081M</em> program.
     */
    @Override
    public void syncProductList(String libraryName) {
        syncProductList(libraryName, null);
    }

    /**
     * Synchronize the product list on the given system.
     *
     * @param libraryName           is the library containing the <em>RBN081M</em> program.
     * @param destinationSystemName The system to send this command to.
     */
    @Override
    public void syncProductList(String libraryName, String destinationSystemName) {
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL; // callSyncProgram would switch it to
            // *ALL anyway.  This just makes it happen sooner.
        }

        // A 25-character record: "ALL", nine zeros, then 13 blanks for the empty code and name
        // fields.
        String data = "ALL000000000             "; // Product data entry covering all products

        callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PRODUCTS, data);
    }

    /**
     * Synchronize the user profile list on ALL Nodes.
     *
     * @param libraryName is the library containing the <em>RBN081M</em> program.
     */
    @Override
    public void syncProfileList(String libraryName) {
        syncProfileList(libraryName, null);
    }

    /**
     * Synchronize the user profile list on the given system.
     *
     * @param libraryName           is the library containing the <em>RBN081M</em> program.
     * @param destinationSystemName The system to send this command to.
     */
    @Override
    public void syncProfileList(String libraryName, String destinationSystemName) {
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL; // callSyncProgram would switch it to
            // *ALL anyway.  This just makes it happen sooner.
        }

        callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_PROFILES, null);
    }

    /**
     * Synchronize the system list on ALL Nodes.
     *
     * @param libraryName is the library containing the <em>RBN081M</em> program.
     */
    @Override
    public void syncSystemList(String libraryName) {
        syncSystemList(libraryName, null);
    }

    /**
     * Synchronize the system list on the given system.
     *
     * @param libraryName           is the library containing the <em>RBN081M</em> program.
     * @param destinationSystemName The system to send this command to.
     */
    @Override
    public void syncSystemList(String libraryName, String destinationSystemName) {
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL; // callSyncProgram would switch it to
            // *ALL anyway.  This just makes it happen sooner.
        }

        callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_SYSTEMS, null);
    }

    /**
     * Synchronize the master configuration on all Nodes.
     *
     * @param libraryName is the library containing the <em>RBN081M</em> program.
     */
    @Override
    public void syncAllConfig(String libraryName) {
        syncAllConfig(libraryName, null);
    }

    /**
     * Synchronize the master configuration on the given system.
     *
     * @param libraryName           is the library containing the <em>RBN081M</em> program.
     * @param destinationSystemName The system to send this command to.
     */
    @Override
    public void syncAllConfig(String libraryName, String destinationSystemName) {
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL; // callSyncProgram would switch it to
            // *ALL anyway.  This just makes it happen sooner.
        }

        callSyncProgram(libraryName, destinationSystemName, CQ_ENTRY_TYPE_SYNC_ALL, null);
    }

    /**
     * Sends one sync request to RBN081M on a pooled connection. It never throws and does not
     * return the result; failures show only in the debug log. Null or empty inputs fall back to
     * *ALL system, *ALL type and blank data.
     */
    private void callSyncProgram(String libraryName, String destinationSystemName, String configType, String configData) {
        WrappedAS400 as400 = null;
        boolean rc = false;

        // Validate everything...
        if (destinationSystemName == null || destinationSystemName.length() == 0) {
            destinationSystemName = CQ_ENTRY_SYSTEM_ALL;
        }

        if (configType == null || configType.length() == 0) {
            configType = CQ_ENTRY_TYPE_SYNC_ALL;
        }

        if (configData == null || configData.length() == 0) {
            // A single blank keeps the parameter non-empty when the program is called.
            configData = " "; // Init the string to a blank (not empty or null).
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Calling the Communications Queue Entry Program ("
                    + CQ_ENTRY_PROGRAM_NAME
                    + ") with the following parameters:");
            logger.trace("  CQ Entry Type = " + configType);
            logger.trace("  System Name = " + destinationSystemName);
            logger.trace("  Message Data = " + configData);
        }

        try {
            as400 = borrowConnection();

            // Declare the PCML document.
            ProgramCallDocument pcml;
            if (as400 instanceof WrappedAS400Secure) {
                pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
            } else {
                pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
            }

            synchronized (pcml) {
                // Set the AS/400.
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) as400);
                } else {
                    pcml.setSystem((AS400) as400);
                }

                // Set the path of the Communications Queue Entry program.
                pcml.setPath(CQ_ENTRY_PROGRAM_NAME, "/QSYS.lib/" + libraryName + ".lib/" + CQ_ENTRY_PROGRAM_NAME
                        + ".pgm");

                // Set parameters.
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".command",
                        configType);
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".systemName",
                        destinationSystemName);
                pcml.setValue(
                        CQ_ENTRY_PROGRAM_NAME + ".messageData",
                        configData);

                // Call the program.
                rc = pcml.callProgram(CQ_ENTRY_PROGRAM_NAME);

                // RC for failure.
                if (!rc) {
                    // If we have messages (i.e. errors), log them.
                    AS400Message[] msgs = pcml.getMessageList(CQ_ENTRY_PROGRAM_NAME);

                    // Unlike the other two callers, this one handles a null or empty message list.
                    if ((msgs != null) && (msgs.length > 0)) {
                        for (int m = 0; m < msgs.length; ++m) {
                            String msgId = msgs[m].getID();
                            String msgText = msgs[m].getText();
                            logger.debug("    " + msgId + " - " + msgText);
                        }
                    }
                    logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
                }
            }
        } catch (PcmlException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("  ** Call to " + CQ_ENTRY_PROGRAM_NAME + " failed.");
                logger.debug(ex.getLocalizedMessage());
            }
        } catch (Exception ex) {
            logger.debug("Error sending Node configuration to " + destinationSystemName, ex);
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }
    }

    private boolean checkConnection(Object connection) {
        // WrappedAS400 connections are AS400 instances too, so this accepts them. The caller then
        // casts to WrappedAS400, so a plain AS400 here would fail at that cast.
        boolean usePassedConnection = (connection instanceof AS400); // WrappedAS400 connections are AS400 instances
        if (logger.isDebugEnabled()) {
            if (!usePassedConnection && (connection != null)) {
                // If a connection was passed in but not of the correct instance type.
                logger.debug("Invalid connection type passed " + connection.getClass() + ".  Need WrappedAS400.");
            }
        }

        if (logger.isTraceEnabled() && usePassedConnection) {
            logger.trace("QueuedCommunicationsDMAS400 is using a shared connection.");
        }

        return usePassedConnection;
    }

    /**
     * Decodes host bytes with the connection's CCSID. Returns null if the connection is null or
     * the CCSID has no converter.
     */
    private String bytesToString(AS400 as400, byte[] bytes) {
        if (as400 != null) {
            CharConverter cc;
            try {
                cc = new CharConverter(
                        as400.getCcsid()); // Creates a CharConverter for the system's CCSID.
                return cc.byteArrayToString(bytes);
            } catch (UnsupportedEncodingException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Couldn't get a CharConverter for CCSID " + as400.getCcsid());
                }
            }

        }
        return null;
    }
}
