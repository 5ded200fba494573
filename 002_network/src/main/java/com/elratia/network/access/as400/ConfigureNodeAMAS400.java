/*
 * Configures a remote node by running a CL command, and reads a node's XML configuration file from
 * the IFS, both over a connection borrowed from the pool and always released in a finally block.
 * Both paths first read the node's release from the NODRELMOD data area in the product library:
 * below release 9 is rejected as unsupported, exactly 9 raises DownLevelNodeException, and only
 * later releases go on. configureNode validates and quotes its arguments, then hands the finished
 * command to executeCmd, which turns the job messages into a 1, a 0 or an exception. getNodeConfig
 * parses the file into a DOM and passes it to the node access module chosen by the host
 * identifier.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.DownLevelNodeException;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.ConfigureNodeAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSKey;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Access Module for Configuring a Network Node.
 */
public class ConfigureNodeAMAS400 extends AbstractProgramCallManager implements ConfigureNodeAM {

    // Constants used when referencing the PCML file and fields
    public static final String PGM_NAME = "RN1097";
    /**
     * Passed with the pool and library to the superclass constructor as the name of the PCML
     * document.
     */
    private static final String PCML_FILE = "com.elratia.network.access.as400.ConfigureNodeAMAS400";
    private static final String HOST_IP = "HOST_IP";
    private static final String HOST_PORT = "HOST_PORT";
    private static final String ALT_HOST_IP = "ALT_HOST_IP";
    private static final String ALT_HOST_PORT = "ALT_HOST_PORT";
    private static final String NODE_IP = "NODE_IP";
    private static final String NODE_PORT = "NODE_PORT";
    private static final String NODE_PORT_NFY = "NODE_PORT_NFY";
    private static final String INSTALL_PATH = "INSTALL_PATH";
    /**
     * Used as the message whenever the release is below 9 or the NODRELMOD data area cannot be
     * read.
     */
    private static final String NOT_SUPPORTED = "The target system does not contain a supported version of Robot Network.";

    private static Logger logger = LogManager.getLogger(ConfigureNodeAMAS400.class);
    /**
     * Public message for the DownLevelNodeException thrown when the node reports release 9.
     */
    public static final String DOWN_LEVEL_NODE = "Downlevel nodes must be configured from the Robot Network Node.";

    /**
     * Constructor for the ConfigureNodeAMAS400 Access Module.
     */
    public ConfigureNodeAMAS400(String pool, String networkLibrary) throws PcmlException {
        super(PCML_FILE, pool, networkLibrary);

        setName("NETWORK.ConfigureNodeAM");
    }

    /**
     * Returns whatever executeCmd returns: 1 when the success message comes back, 0 when the
     * command ran without it; validation and command failures surface as exceptions.
     */
    @Override
    public int configureNode(String hostIp, int hostPort, String altHostIp, int altHostPort, String nodeToConfigureIP,
            int nodeToConfigurePort, int nodeToConfigureNotifyPort, String installationPath) throws ActionFailedException {

        // Set the command string
        String cmd = null;

        // Make sure there is an alternate host IP
        if ((altHostIp == null) || (altHostIp.trim().length() < 1)) {
            // A blank alternate host becomes *NONE with port -1, so the command always gets both
            // AHOSTIP and AHOSTPORT, e.g. AHOSTIP('*NONE') AHOSTPORT(-1).
            altHostIp = "*NONE";
            altHostPort = -1;
        }

        // Check each entry being sent for validity
        validateHostIP(hostIp.trim(), "Host Address");
        // The address limits are checked before any connection is borrowed; the installation path
        // goes into the command without a length check.
        validateNodeIP(nodeToConfigureIP.trim(), "Node address");

        // Construct the command string to configure the Node
        cmd = productLibrary + "/RBNCFGNODE " + " HOSTIP('" + escapeQuotes(hostIp) + "')" + " HOSTPORT(" + hostPort + ")"
                + " AHOSTIP('" + escapeQuotes(altHostIp) + "')" + " AHOSTPORT(" + altHostPort + ")" + " LOCALIP('"
                + escapeQuotes(nodeToConfigureIP) + "')"
                + " NODEPORT(" + nodeToConfigurePort + ")" + " NNTFYPORT(" + nodeToConfigureNotifyPort + ")" + " PATH('"
                + escapeQuotes(installationPath) + "')";

        // Run the command
        int nodeVUC = executeCmd(cmd, nodeToConfigureIP);

        // Return
        return nodeVUC;
    }

    // Doubles single quotes so a value stays inside its quoted CL parameter
    private static String escapeQuotes(String value) {
        // Example: the path /opt/it's becomes /opt/it''s, which the quoted PATH parameter reads
        // back as one literal quote.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The source argument is used only in error text, so callers pass the node address to say
     * which node failed.
     */
    protected int executeCmd(String command, String source) throws ActionFailedException {

        WrappedAS400 as400 = null;
        try {
            as400 = borrowConnection();
            RelMod nodeRelMod = null;
            if (as400 instanceof WrappedAS400Secure) {
                nodeRelMod = getRelMod((SecureAS400) as400);
            } else {
                nodeRelMod = getRelMod((AS400) as400);
            }
            // Release gate: release 8 throws ActionFailedException, release 9 throws
            // DownLevelNodeException, release 10 and above run the command.
            if (nodeRelMod.getRelease() < 9) {
                throw new ActionFailedException(NOT_SUPPORTED);
            }
            if (nodeRelMod.getRelease() == 9) {
                throw new DownLevelNodeException(DOWN_LEVEL_NODE);
            } else {
                // Create a command object
                CommandCall cmd = null;
                if (as400 instanceof WrappedAS400Secure) {
                    cmd = new CommandCall((SecureAS400) as400, command);
                } else {
                    cmd = new CommandCall((AS400) as400, command);
                }


                // Call run on the command
                boolean ranOk = cmd.run();
                // Get the list of messages
                AS400Message[] msgs = cmd.getMessageList();
                // Search the list of messages for the command to indicate
                // a successful configuration
                StringBuffer sb = new StringBuffer();
                // Each collected message ends with the platform line separator, so the exception
                // text lists one message per line.
                String newline = System.getProperty("line.separator");

                for (int m = 0; m < msgs.length; m++) {
                    String msgId = msgs[m].getID(); // Message ID
                    String msgText = msgs[m].getText(); // Message Text

                    // Success is judged by the presence of message RN10974 in the job log, not by
                    // the run() result; returning here still runs the finally block and releases
                    // the connection.
                    if (msgId.equalsIgnoreCase("RN10974")) {
                        // The configuration succeeded
                        return 1;
                    }

                    // Add to the error message
                    sb.append(msgId + " - " + msgText + newline);
                }

                // When the command ran but produced no RN10974, the method falls through to return
                // 0 rather than throwing.
                if (!ranOk) {
                    // The command failed, report its messages
                    ActionFailedException afe = new ActionFailedException("Configure Robot Network Node" + source
                            + " failed: " + sb.toString(), null);
                    throw afe;
                }
            }
            return 0;

        } catch (ActionFailedException ex) {
            // Rebuilds the exception from its message alone, so the cause of an
            // ActionFailedException does not travel with it.
            throw new ActionFailedException(ex.getMessage());
        } catch (Exception ex) {

            String errorText = "Error configuring Robot Network Node " + source + ".";
            logger.debug(errorText, ex);

            ActionFailedException afe = new ActionFailedException(errorText, ex);
            throw afe;

        } finally {
            // Runs on every exit, including the early return of 1 and each thrown exception, so
            // the borrowed connection goes back to the pool.
            if (as400 != null) {
                releaseConnection(as400);
                as400 = null;
            }
        }
    }

    /**
     * Throws through ValidationHelper when the value is blank or longer than 65 characters;
     * returns true otherwise.
     */
    @Override
    public boolean validateHostIP(String hostIP, String fldName) {
        // Make sure the entry is not blank
        ValidationHelper.validateReqFieldForNullAndBlank(fldName, hostIP);

        // Host Address has a 65 character limit
        ValidationHelper.validateLength(fldName, 65, hostIP);

        return true;

    }

    @Override
    public boolean validateNodeIP(String nodeIP, String fldName) {
        // Limit the IPv4 address to the address size
        ValidationHelper.validateReqFieldForNullAndBlank(fldName, nodeIP);
        // 15 characters fits the longest dotted IPv4 form, 255.255.255.255.
        ValidationHelper.validateLength(fldName, 15, nodeIP);

        return true;

    }

    @Override
    public boolean validatePath(String path, String fldName) {
        // Path has a 256 character limit
        ValidationHelper.validateReqFieldForNullAndBlank(fldName, path);
        ValidationHelper.validateLength(fldName, 256, path);

        return true;

    }

    /**
     * Reads the whole data area as one string; a read failure and a null result both become
     * NoDataException with the unsupported message.
     */
    private RelMod getRelMod(AS400 as400) throws NoDataException {
        String relMod = null;
        // Read the NODRELMOD Data Area
        try {
            QSYSObjectPathName rmPath = new QSYSObjectPathName(productLibrary, "NODRELMOD", "DTAARA");
            CharacterDataArea cda = new CharacterDataArea(as400, rmPath.getPath());
            if (cda != null) {
                relMod = cda.read();
            }
        } catch (Exception ex) {
            throw new NoDataException(NOT_SUPPORTED, ex);
        }

        // Return the given information
        if (relMod == null) {
            throw new NoDataException(NOT_SUPPORTED);
        } else {
            // RelMod.parse turns the data area text into the release that the callers compare
            // against 9.
            return RelMod.parse(relMod);
        }
    }

    /**
     * The host identifier picks which node access module converts the object read from the XML
     * into a Node.
     */
    @Override
    public Node getNodeConfig(String path, BasicIdentifier hostIdentifier) throws ActionFailedException, NoDataException,
            DownLevelNodeException {
        Node node = null;

        WrappedAS400 as400 = null;
        IFSFileInputStream cfgFile = null;
        IFSKey key = null;
        try {
            int numBytes = -1;
            byte[] data = null;

            int numRead = -1;
            as400 = borrowConnection();
            Document doc = null;
            RelMod nodeRelMod = null;
            if (as400 instanceof WrappedAS400Secure) {
                nodeRelMod = getRelMod((SecureAS400) as400);
            } else {
                nodeRelMod = getRelMod((AS400) as400);
            }
            // Same release gate as executeCmd, applied before the file is opened.
            if (nodeRelMod.getRelease() < 9) {
                throw new ActionFailedException(NOT_SUPPORTED);
            }
            if (nodeRelMod.getRelease() == 9) {
                throw new DownLevelNodeException(DOWN_LEVEL_NODE);
            }
            if (as400 instanceof WrappedAS400Secure) {
                cfgFile = new IFSFileInputStream((SecureAS400) as400, path);
            } else {
                cfgFile = new IFSFileInputStream((AS400) as400, path);
            }

            if (cfgFile == null) {
                throw new NoDataException("The file " + path + " does not exist.");
            }
            // available() sets both the size of the lock and the buffer, so the file is read in
            // one call of numBytes bytes.
            numBytes = cfgFile.available();
            key = cfgFile.lock(numBytes);

            data = new byte[numBytes];

            numRead = cfgFile.read(data, 0, numBytes);

            // Fewer than 50 bytes read is treated as not a configuration file; the lock is still
            // held here and is released in the finally block.
            if (numRead < 50) {
                throw new NoDataException("The configuration file " + path + " is not a proper configuration file.");
            }

            if (key != null) {
                cfgFile.unlock(key);
            }

            cfgFile.close();

            // The file is unlocked and closed before parsing, so a slow parse does not keep the
            // lock.
            doc = XMLUtil.bytesToDocument(data);

            try {
                Object obj = XMLReflector.readObject(doc);
                // Any failure in reflection or in the node module becomes NoDataException with the
                // original error attached as its cause.
                node = NetworkMRHelper.getNodeAM(hostIdentifier).getNodeConfig(obj);
            } catch (Exception ex) {

                NoDataException ioex = new NoDataException("The configuration file " + path
                        + " is not a proper configuration file.");
                ioex.initCause(ex);
                throw ioex;
            }
        } catch (NoDataException ex) {
            logger.debug(ex.getLocalizedMessage());
            throw ex;
        } catch (DownLevelNodeException ex) {
            logger.debug(ex.getLocalizedMessage());
            throw ex;
        } catch (Exception ex) {
            String errorText = "Error reading the configuration file " + path;
            logger.debug(errorText, ex);

            ActionFailedException afe = new ActionFailedException(errorText, ex);
            throw afe;

        } finally {
            if (as400 != null) {
                releaseConnection(as400);
                as400 = null;
            }

            // Covers exits taken before the unlock and close above; on the normal path they run a
            // second time, and any IOException from unlock or close is ignored here.
            if (cfgFile != null) {
                if (key != null) {
                    try {
                        cfgFile.unlock(key);
                    } catch (IOException ioex) {
                    }
                }
                try {
                    cfgFile.close();
                } catch (IOException ioex) {
                }
            }
        }

        return node;
    }
}
