package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes instance IDs, the notification port and system names into the RBNCONFIG and RBNCFG data
 * areas in the configured library. Every failure is logged at debug level and swallowed, so
 * callers never learn whether a write happened.
 */
public class ConfigurationDataAreaDMAS400 extends AbstractAS400Manager implements IConfigurationDataAreaManager {

    private static Logger logger = LogManager.getLogger(ConfigurationDataAreaDMAS400.class);
    private String libraryName;
    
    // Configuration Data Area (RBNCONFIG) detail
    private static final String CONFIG_NAME = "RBNCONFIG";
    /**
     * Fifteen zeros are enough to left-pad any positive int, which has at most ten digits, before
     * the value is cut to its field length.
     */
    private static final String ZERO_FILL = "000000000000000";
    /**
     * RBNCONFIG layout: SIID at offsets 0-8, PIID at 9-17, notification port at 18-22. Each field
     * is a fixed-width, zero-padded decimal string.
     */
    private static final int SIID_START_POS = 0;
    private static final int SIID_LEN = 9;
    private static final int PIID_START_POS = 9;
    private static final int PIID_LEN = 9;
    private static final int NPORT_START_POS = 18;
    /**
     * A port of 65535 fits in five characters as "65535". A larger value is silently cut to its
     * last five digits.
     */
    private static final int NPORT_LEN = 5;

    /**
     * The library name is kept here as well as passed to the superclass, because every data area
     * path in this class is built from it.
     */
    public ConfigurationDataAreaDMAS400(String pool, String libraryName) {
        super(pool, libraryName);
        logger.debug("ConfigurationDataAreaDMAS400 created with " + libraryName);
        logger.debug("ConfigurationDataAreaDMAS400 created with NETWORK.IConfigurationDataAreaManagerDM");
        this.libraryName = libraryName;
        setName("NETWORK.IConfigurationDataAreaManagerDM");
    }

    @Override
    public void saveSystemInstanceID(SystemIID systemInstanceID) {

        // Save the SIID value to the RBNCONFIG Data Area.
        // NOTE: Make sure the SIID is a positive value before attempting update
        if (systemInstanceID.getID() > 0) {
            logger.debug("Updating the System Instance ID in the RBNCONFIG Data Area.");
            // If the borrow fails, as400 stays null and the steps below still run. Their
            // exceptions are caught, and closeEm skips releasing a null connection.
            WrappedAS400 as400 = null;
            try {
                as400 = borrowConnection();
            } catch (Exception ex) {
                logger.debug("System Instance ID could not be updated.  Unable to get an AS400 connection.", ex);
            }
            // Example: ID 42 becomes "000000000000000" + "42", and the last nine characters give
            // "000000042". IDs with more than nine digits keep only their last nine.
            String stringValue = Integer.toString(systemInstanceID.getID());

            // Pad the System Instance ID value with zeros
            stringValue = ZERO_FILL + stringValue;

            // Keep only the last SIID_LEN characters of the padded value
            int startPos = stringValue.length() - SIID_LEN;
            stringValue = stringValue.substring(startPos);

            try {
                // Create an object with path to the RBNCONFIG Data Area
                QSYSObjectPathName pathName = new QSYSObjectPathName(libraryName, CONFIG_NAME, "DTAARA");
                if (pathName != null) {
                    CharacterDataArea dataArea = null;
                    if (as400 instanceof WrappedAS400Secure) {
                        dataArea = new CharacterDataArea((SecureAS400)as400, pathName.getPath());
                        
                    } else {
                        dataArea = new CharacterDataArea((AS400)as400, pathName.getPath());
                    }
                    // Save the updated Instance ID value to the Data Area
                    dataArea.write(stringValue.trim(), SIID_START_POS);
                    logger.debug("System Instance ID saved to RBNCONFIG Data Area.");
                } else {
                    logger.debug("Error retrieving System Path for RBNCONFIG Data Area.");
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("System Instance ID could not be saved to RBNCONFIG Data Area.", ex);
            }

            // This runs even if the RBNCONFIG write failed, and it reuses the same borrowed
            // connection before that connection is released.
            try {
                // Save the system name, alias name and ASP group to the RBNCFG Data Area
                saveRBNCFGSystemName(as400, systemInstanceID);
            } catch (Exception ex) {
                // Log the error
                logger.debug("An error ocurred updating the RBNCFG data area with the current System Name.", ex);
            }
            // The connection is released only on this path. Nothing is borrowed when the ID is not
            // positive.
            closeEm(as400);
        } // END if (systemInstanceID.getID() > 0)
    }

    @Override
    public void saveProductInstanceID(ProductIID productInstanceID) {

        // Save the PIID value to the RBNCONFIG Data Area.
        // NOTE: Make sure the PIID is a positive value before attempting update
        if (productInstanceID.getID() > 0) {
            logger.debug("Updating the Product Instance ID in the RBNCONFIG Data Area.");
            WrappedAS400 as400 = null;
            try {
                as400 = borrowConnection();
            } catch (Exception ex) {
                logger.debug("Product Instance ID could not be updated.  Unable to get an AS400 connection.", ex);
            }
            // Example: PIID 7 gives "000000007", which is written at offset 9.
            String stringValue = Integer.toString(productInstanceID.getID());

            // Pad the Product Instance ID value with zeros
            stringValue = ZERO_FILL + stringValue;

            // Keep only the last PIID_LEN characters of the padded value
            int startPos = stringValue.length() - PIID_LEN;
            stringValue = stringValue.substring(startPos);

            try {
                // Create an object with path to the RBNCONFIG Data Area
                QSYSObjectPathName pathName = new QSYSObjectPathName(libraryName, CONFIG_NAME, "DTAARA");
                if (pathName != null) {
                    CharacterDataArea dataArea = null;
                    if (as400 instanceof WrappedAS400Secure) {
                        dataArea = new CharacterDataArea((SecureAS400)as400, pathName.getPath());
                        
                    } else {
                        dataArea = new CharacterDataArea((AS400)as400, pathName.getPath());
                    }
                    // Save the updated Instance ID value to the Data Area
                    dataArea.write(stringValue.trim(), PIID_START_POS);
                    logger.debug("Product Instance ID saved to RBNCONFIG Data Area.");
                } else {
                    logger.debug("Error retrieving System Path for RBNCONFIG Data Area.");
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("Product Instance ID could not be saved to RBNCONFIG Data Area.", ex);
            }

            // The primary host's name is written only for non-host products (see
            // saveRBNCFGHostName).
            try {
                // Save the system name of the primary Host
                saveRBNCFGHostName(as400, productInstanceID);
            } catch (Exception ex) {
                // Log the error
                logger.debug("An error ocurred updating the RBNCFG data area with the Primary Host's System Name.", ex);
            }
            closeEm(as400);
        } // END if (productInstanceID.getID() > 0)
    }

    @Override
    public void saveNotificationPort(int portNumber) {

        // Save the Notification Port of the Host to the RBNCONFIG Data Area.
        // NOTE: Make sure the Notification Port is a positive value before attempting update
        if (portNumber > 0) {
            logger.debug("Updating the Notification Port in the RBNCONFIG Data Area.");
            WrappedAS400 as400 = null;
            try {
                as400 = borrowConnection();
            } catch (Exception ex) {
                logger.debug("Notification Port could not be updated.  Unable to get an AS400 connection.", ex);
            }
            // Example: port 8080 gives "08080", which is written at offset 18.
            String stringValue = Integer.toString(portNumber);

            // Pad the Notification Port value with zeros
            stringValue = ZERO_FILL + stringValue;

            // Keep only the last NPORT_LEN characters of the padded value
            int startPos = stringValue.length() - NPORT_LEN;
            stringValue = stringValue.substring(startPos);

            try {
                // Create an object with path to the RBNCONFIG Data Area
                QSYSObjectPathName pathName = new QSYSObjectPathName(libraryName, CONFIG_NAME, "DTAARA");
                if (pathName != null) {
                    CharacterDataArea dataArea = null;
                    if (as400 instanceof WrappedAS400Secure) {
                        dataArea = new CharacterDataArea((SecureAS400)as400, pathName.getPath());
                        
                    } else {
                        dataArea = new CharacterDataArea((AS400)as400, pathName.getPath());
                    }
                    // Save the updated Notification Port value to the Data Area
                    dataArea.write(stringValue.trim(), NPORT_START_POS);
                    logger.debug("Notification Port saved to RBNCONFIG Data Area.");
                } else {
                    logger.debug("Error retrieving System Path for RBNCONFIG Data Area.");
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("Notification Port could not be saved to RBNCONFIG Data Area.", ex);
            }
            closeEm(as400);
        }
    }

    /**
     * Copies the system name (offset 4, up to 8 chars), alias name (offset 86, up to 8) and ASP
     * group name (offset 94, up to 10) into RBNCFG. Values shorter than their field are written as
     * is, so older trailing characters in the field stay in place.
     */
    private void saveRBNCFGSystemName(WrappedAS400 as400, SystemIID systemInstanceID) {

        // This local shadows the class constant, so the paths in this method point at RBNCFG, not
        // RBNCONFIG.
        String CONFIG_NAME = "RBNCFG";
        int SYSTEM_NAME_START_POS = 4;
        int SYSTEM_NAME_LEN = 8;
        int SYSTEM_ALIAS_NAME_START_POS = 86;
        int SYSTEM_ALIAS_NAME_LEN = 8;
        int ASP_START_POS = 94;
        int ASP_NAME_LEN = 10;
        String systemName = null;
        String systemAliasName = null;
        String aspGroupName = null;

        logger.debug("Updating the System Name in the RBNCFG Data Area.");
        logger.debug("Updating the System Alias Name in the RBNCFG Data Area.");
        logger.debug("Updating the System ASP in the RBNCFG Data Area.");

        // Retrieve the system name and alias name for this system
        SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(this.getSuffix());
        try {
            SystemObject systemObject = systemObjectDM.get(systemInstanceID);
            systemName = systemObject.getName();
            systemAliasName = systemObject.getAliasName();
        } catch (Exception ex) {
            // Log the error
            logger.debug("Error retrieving system name and ASP Group for SIID " + systemInstanceID, ex);
        }
        
        try {
            NodeDM nodeDM = NetworkMRHelper.getNodeDM(this.getSuffix());
            Node[] node = nodeDM.getListBySystem(systemInstanceID);
            // Only the first node for the system supplies the ASP group. An empty array throws
            // here and leaves aspGroupName null.
            aspGroupName = node[0].getASPGroupName();
        } catch (Exception ex) {
            // Log the error
            logger.debug("Error retrieving ASP Group name for SIID " + systemInstanceID, ex);
        }

        // Only the two names are null-checked. aspGroupName can still be null here if the node
        // lookup failed.
        if ( (systemName != null) && (systemAliasName != null) ) {

            // Each value is truncated to its field width. Example: a ten-character name keeps its
            // first eight characters.
            int length = 0;
            if (systemName.length() < SYSTEM_NAME_LEN) {
                length = systemName.length();
            } else {
                length = SYSTEM_NAME_LEN;
            }
            systemName = systemName.substring(0, length);

            if (systemAliasName.length() < SYSTEM_ALIAS_NAME_LEN) {
                length = systemAliasName.length();
            } else {
                length = SYSTEM_ALIAS_NAME_LEN;
            }
            systemAliasName = systemAliasName.substring(0, length);

            if (aspGroupName != null) {
                if (aspGroupName.length() < ASP_NAME_LEN) {
                    length = aspGroupName.length();
                } else {
                    length = ASP_NAME_LEN;
                }
                aspGroupName = aspGroupName.substring(0, length);
            }

            try {
                // Create an object with path to the RBNCFG Data Area
                QSYSObjectPathName pathName = new QSYSObjectPathName(libraryName, CONFIG_NAME, "DTAARA");
                if (pathName != null) {
                    CharacterDataArea dataArea = null;
                    if (as400 instanceof WrappedAS400Secure) {
                        dataArea = new CharacterDataArea((SecureAS400)as400, pathName.getPath());
                        
                    } else {
                        dataArea = new CharacterDataArea((AS400)as400, pathName.getPath());
                    }                // Save the names and ASP group to the Data Area
                    // The three writes are independent. A failure partway through leaves the
                    // earlier fields already updated.
                    dataArea.write(systemName.trim(), SYSTEM_NAME_START_POS);
                    logger.debug("System Name saved to RBNCFG Data Area.");
                    dataArea.write(systemAliasName.trim(), SYSTEM_ALIAS_NAME_START_POS);
                    logger.debug("System Alias Name saved to RBNCFG Data Area.");
                    if (aspGroupName != null) {
                        dataArea.write(aspGroupName.trim(), ASP_START_POS);
                        logger.debug("ASP Group Name saved to RBNCFG Data Area.");
                    }
                } else {
                    logger.debug("Error retrieving System Path for RBNCFG Data Area.");
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("System Name could not be saved to RBNCFG Data Area.", ex);
            }
        }
    }

    /**
     * Writes the alias name of the primary host's system into RBNCFG at offset 55, up to 8 chars.
     * Any lookup failure ends the method without writing.
     */
    private void saveRBNCFGHostName(WrappedAS400 as400, ProductIID productIID) {

        String CONFIG_NAME = "RBNCFG";
        int HOST_NAME_START_POS = 55;
        int HOST_NAME_LEN = 8;
        String stringValue = null;

        logger.debug("Updating the Host System Name in the RBNCFG Data Area.");
        // Retrieve the product instance
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(this.getSuffix());
        ProductInstance productInstance = null;
        try {
            productInstance = productInstanceDM.get(productIID);
        } catch (Exception ex) {
            // Log the error
            logger.debug("Error retrieving product instance for PIID " + productIID.getID());
            return;
        }

        // Make sure the Product instance is not a host
        if (productInstance.getProductCode().equalsIgnoreCase("RBN")) {
            logger.debug("Host System Name was not saved to RBNCFG Data Area...Product is a Host.");
            return;
        }

        // Get the Host PIID of the Product instance
        ProductIID hostPIID = null;
        NodeDM nodeDM = NetworkMRHelper.getNodeDM(this.getSuffix());
        try {
            Node node = nodeDM.get(productIID);
            if (node != null) {
                // A primary host PIID of zero or less means none is set, so nothing is written.
                if (node.getPrimaryHostPIID() > 0) {
                    hostPIID = new ProductIID(node.getPrimaryHostPIID());
                }
            }
        } catch (Exception ex) {
            // Log the error
            logger.debug("Error retrieving node with PIID " + productIID.getID(), ex);
        }

        // Get the Host object that contains the system name
        if (hostPIID != null) {
            HostDM hostDM = NetworkMRHelper.getHostDM(this.getSuffix());
            try {
                Host host = hostDM.get(hostPIID);
                SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(this.getSuffix());
                try {
                    SystemObject systemObject = systemObjectDM.get(new SystemIID(host.getSystemIID()));
                    // The host's alias name, not its system name, is what gets stored here.
                    stringValue = systemObject.getAliasName();
                } catch (Exception exUpper) {
                    // Log the error
                    logger.debug("Error retrieving system name for SIID " + host.getSystemIID(), exUpper);
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("Error retrieving Host with PIID " + hostPIID.getID(), ex);
            }
        }

        if (stringValue != null) {
            int length = 0;
            if (stringValue.length() < HOST_NAME_LEN) {
                length = stringValue.length();
            } else {
                length = HOST_NAME_LEN;
            }
            stringValue = stringValue.substring(0, length);

            try {
                // Create an object with path to the RBNCFG Data Area
                QSYSObjectPathName pathName = new QSYSObjectPathName(libraryName, CONFIG_NAME, "DTAARA");
                if (pathName != null) {
                    CharacterDataArea dataArea = null;
                    if (as400 instanceof WrappedAS400Secure) {
                        dataArea = new CharacterDataArea((SecureAS400)as400, pathName.getPath());
                        
                    } else {
                        dataArea = new CharacterDataArea((AS400)as400, pathName.getPath());
                    }
                    // Save the Host system name to the Data Area
                    dataArea.write(stringValue.trim(), HOST_NAME_START_POS);
                    logger.debug("Host System Name saved to RBNCFG Data Area.");
                } else {
                    logger.debug("Error retrieving System Path for RBNCFG Data Area.");
                }
            } catch (Exception ex) {
                // Log the error
                logger.debug("Host System Name could not be saved to RBNCFG Data Area.", ex);
            }
        }
    }

    /**
     * Setting the parameter to null affects only this local copy, not the caller's variable.
     */
    private void closeEm(WrappedAS400 as400) {
        if (as400 != null) {
            releaseConnection(as400);
            as400 = null;
        }
    }    
}
