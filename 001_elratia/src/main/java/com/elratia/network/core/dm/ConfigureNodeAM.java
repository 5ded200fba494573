package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.DownLevelNodeException;
import com.elratia.network.core.busobj.Node;

/**
 * This interface defines the responsibility of Configure Node Abstract Manager. This manager class
 * is responsible for configuring the node based upon the XML file supplied to it from node console
 * or CLP.
 * 
 *
 */
public interface ConfigureNodeAM extends IAbstractManager
{
    public final static String MANAGER_NAME = "NETWORK.ConfigureNodeAM";

    /*
     * The following constants define the maximum length of the fields that this function is
     * expecting to receive (from the user) to configure the node.
     */
    public final static int LOCAL_IP_LEN = 15;

    public final static int HOST_IP_LEN = 65;

    public final static int PATH_LEN = 256;

    /*
     * Default location of the XML file if the location is not provided by the user from the node
     * console or CLP. This is also the location that node console will always use to create the
     * XML file in order to configure the node
     */
    public final static String DFT_LOCATION = "/Help Systems/Robot NETWORK/nodeConfig.xml";

    /*
     * Status returned by the configureNode method. STATUS_CFG_OK := successfully configured the
     * node and is ready for reporting STATUS_CFG_OK_NEXT_START := successfully configured the
     * node. Manual start is required for reporting.
     */

    public final static int STATUS_CFG_OK = 0;

    /**
     * Configured successfully, but reporting does not begin until the node is started manually.
     */
    public final static int STATUS_CFG_OK_NEXT_START = 1;

    /**
     * This is the primary method which will configure the node using the XML file generated from
     * the NODE console or node configuration CLP command.
     * 
     * @param xmlFile
     *            Location of the XML file containing all the details to configure the node
     * @return An integer indicating the status of node configuration
     * @throws ActionFailedException
     *             Configuration failed.
     */
    int configureNode(String xmlFile, int timeout, String globalASP, int debugLevel, String myASPGroup,
        int asp2preferred, int asp2member, String asp2listsec) throws ActionFailedException;

    /**
     * Validates the host IP address format.
     * 
     * @param hostAddr
     *            The host IP address to validate
     * @param nodeName
     *            The name of the node being validated
     * @return true to indicate address is valid, otherwise false
     */
    public boolean validateHostIP(String hostAddr, String nodeName);

    /**
     * Validates the "local IP" address format.
     * 
     * @param nodeAddr
     *            The node IP address to validate
     * @param nodeName
     *            The name of the node being validated
     * @return true to indicate address is valid, otherwise false
     */
    public boolean validateNodeIP(String nodeAddr, String nodeName);

    /**
     * Validates the node path.
     * 
     * @param nodePath
     *            The node path to verify
     * @param nodeName
     *            The node being validated
     * @return true if path is valid/ok, otherwise false
     */
    public boolean validatePath(String nodePath, String nodeName);

    /**
     * Returns the basic node configuration information for the given node and host instance
     * ID.
     * 
     * @param hostInstanceID
     *            The node's host instance ID
     * @param id
     *            The identifier of the node
     * @return node configuration information
     * @throws ActionFailedException
     *             The stored procedure call failed
     * @throws NoDataException
     *             The given node doesn't exist (and would have to be added)
     * @throws DownLevelNodeException
     *             The node is too old to be used with this version of host
     */
    public Node getNodeConfig(String hostInstanceID, BasicIdentifier id) throws ActionFailedException,
        NoDataException, DownLevelNodeException;
}
