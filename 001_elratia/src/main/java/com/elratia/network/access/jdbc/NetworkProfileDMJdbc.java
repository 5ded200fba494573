/*
 * Reads, lists, saves and deletes NetworkProfile rows, which are keyed by system IID and user name
 * and stored in the library's rbnpwd table. get, getList, save and delete go through the inherited
 * generic methods, and get turns a null into NoDataException. getLocalNetworkList builds a list on
 * a best-effort basis. It starts with the local system's profile, then, if asked, adds the profile
 * of each node under the host, which it finds through a NodeDM looked up from NetworkMRHelper by
 * suffix. deleteBySystem and deleteAll run their own delete statements, and an SQLException
 * becomes ResourceUnavailableException.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkProfileDMJdbc extends AbstractHelpingDatabaseManager implements NetworkProfileDM {

    private static Logger logger = LogManager.getLogger(NetworkProfileDMJdbc.class);

    /**
     * Stored by the constructor. getLocalNetworkList does not read this field; it looks up its own
     * NodeDM through NetworkMRHelper.
     */
    private NodeDM nodeDM;

    // Constructor passes information up into the superclass
    public NetworkProfileDMJdbc(String url, String libraryName, SQLManagerHelper helper, NodeDM nodeDM) {
        super(url, libraryName, helper);
        setName("NETWORK.NetworkProfileDM");
        this.nodeDM = nodeDM;
    }

    /**
     * The SystemIID and the user name, the row's key, are set on the lookup key. A missing profile
     * raises NoDataException.
     */
    @Override
    public NetworkProfile get(SystemIID systemIID, String userName) throws ResourceUnavailableException, DataException {
        // Build a NetworkProfile to look for
        NetworkProfile networkProfile = new NetworkProfile();
        networkProfile.setSystemIID(systemIID.getID());
        networkProfile.setUserName(userName);

        // Use super.get
        networkProfile = (NetworkProfile) super.get(networkProfile);

        if (networkProfile == null) {
            // Not found
            throw new NoDataException("Network Profile was not found for System IID " + systemIID.getID() + " and User Name "
                    + userName);
        }

        return networkProfile;

    }

    /**
     * With empty criteria the search has no filter, and its result is returned unchanged.
     */
    @Override
    public NetworkProfile[] getList() throws ResourceUnavailableException, DataException {
        // Build a NetworkProfile to look for
        NetworkProfile networkProfile = new NetworkProfile();

        // No search properties
        Properties props = new Properties();

        // Use super.search
        NetworkProfile[] networkProfileList = (NetworkProfile[]) super.search(networkProfile, props);
        return networkProfileList;
    }

    /**
     * Never throws for a missing or unreadable profile or node list. Each failure is logged and
     * skipped, so the result can be any size from zero upward.
     */
    @Override
    public NetworkProfile[] getLocalNetworkList(SystemIID systemIID, ProductIID productIID, boolean includeNodes,
            String userName) throws ResourceUnavailableException, DataException {
        Vector<NetworkProfile> profileVector = new Vector<NetworkProfile>();

        // Get the Network Profile of the Local System
        try {
            // Any exception here, including NoDataException, is caught, so the local profile is
            // simply left out and node processing still goes on.
            NetworkProfile networkProfile = get(systemIID, userName);

            // Add to list
            profileVector.addElement(networkProfile);
        } catch (Exception ex) {
            logger.error("Error retrieving Network Profile for the Host with SystemID " + systemIID.getID(), ex);
        }

        if (includeNodes) {
            logger.debug("Getting list of Network Profiles for each Node.");

            // Look up the Node DM for this suffix
            NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());

            Node[] nodeList = null;
            try {
                // NoDataException means the host has no nodes and is logged only at debug level.
                // Other failures are logged as errors. In both cases nodeList stays null, and only
                // the local profile is returned.
                nodeList = nodeDM.getListByHost(productIID, false);
            } catch (NoDataException ex) {
                logger.debug("No Nodes exist for the Host with SystemID " + systemIID.getID());
            } catch (Exception ex) {
                logger.error("Error retrieving Node List for the Host with SystemID " + systemIID.getID(), ex);
            }

            if (nodeList != null && nodeList.length > 0) {
                for (int i = 0; i < nodeList.length; i++) {
                    logger.debug("Processing Network Profile for Node " + nodeList[i].getAliasName() + " with SystemID "
                            + nodeList[i].getSystemIID());

                    NetworkProfile networkProfile = null;
                    // Skip the local system, already handled above
                    if (nodeList[i].getSystemIID() != systemIID.getID()) {
                        try {
                            networkProfile = get(new SystemIID(nodeList[i].getSystemIID()), userName);

                            // Add to list
                            profileVector.addElement(networkProfile);
                        } catch (Exception ex) {
                            logger.error(
                                    "Error retrieving Network Profile for Node, " + nodeList[i].getAliasName()
                                            + " with SystemID " + nodeList[i].getSystemIID(), ex);
                        }
                    }
                }
            }

        }

        // Convert list to array
        NetworkProfile[] networkProfileList = new NetworkProfile[profileVector.size()];
        // The Vector's order is kept, so the local system's profile, when found, is always first.
        profileVector.copyInto(networkProfileList);

        return networkProfileList;
    }

    @Override
    public NetworkProfile save(NetworkProfile networkProfile) throws ResourceUnavailableException, DataException {
        return (NetworkProfile) super.save(networkProfile);
    }

    @Override
    public void delete(NetworkProfile networkProfile) throws DataException, ResourceUnavailableException {
        super.delete(networkProfile);
    }

    @Override
    public void deleteBySystem(SystemIID systemIID) throws ResourceUnavailableException, DataException {

        Connection con = null;
        PreparedStatement stmt = null;

        try {
            // Get a connection
            con = getConnectionOrFail();

            // Create the SQL statement
            String sql = "delete from " + library + ".rbnpwd where pwdsiid = ? ";

            stmt = con.prepareStatement(sql);

            stmt.setInt(1, systemIID.getID());

            stmt.executeUpdate();

        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Network Profiles for SystemIID " + systemIID.getID();
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            // Closes the connection and statement on both the success path and the failure path.
            closeEm(con, stmt, null);
        }
    }

    @Override
    public void deleteAll() throws DataException, ResourceUnavailableException {

        Connection con = null;
        PreparedStatement stmt = null;

        try {
            // Get a connection
            con = getConnectionOrFail();

            // Create the SQL statement
            String sql = "delete from " + library + ".rbnpwd ";

            stmt = con.prepareStatement(sql);

            stmt.executeUpdate();

        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting all Network Profiles.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

}
