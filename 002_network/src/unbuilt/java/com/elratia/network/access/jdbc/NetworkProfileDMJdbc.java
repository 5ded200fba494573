/*
 * Reads and writes network profile rows in the rbnpwd table, where each row is keyed by a system
 * IID and a user name. The single-row get, save and delete calls pass a NetworkProfile probe to
 * the inherited helping manager. getLocalNetworkList builds on get to gather the host's profile
 * and then one profile per node, skipping any that fail. deleteBySystem and deleteAll instead run
 * their own SQL, each opening a connection and closing it in a finally block.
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

/**
 * Data manager for network profiles in the rbnpwd table.
 */
public class NetworkProfileDMJdbc extends AbstractHelpingDatabaseManager implements NetworkProfileDM {

   /**
    * One logger is shared by all instances; SQL failures are logged at debug before being
    * rethrown, while lookup failures during list building are logged at error.
    */
   private static Logger logger = LogManager.getLogger(NetworkProfileDMJdbc.class);
   private NodeDM nodeDM = null;

   public NetworkProfileDMJdbc(String databaseURL, String libraryName, SQLManagerHelper sqlHelper, NodeDM nodeDM) {
      super(databaseURL, libraryName, sqlHelper);
      // Sets the name "NETWORK.NetworkProfileDM" on this manager through the inherited setName.
      this.setName("NETWORK.NetworkProfileDM");
      this.nodeDM = nodeDM;
   }

   @Override
   public NetworkProfile get(SystemIID systemIID, String userName) throws ResourceUnavailableException, DataException {
      NetworkProfile networkProfile = new NetworkProfile();
      // The system IID and the user name are the row's key, so both are set on the probe.
      networkProfile.setSystemIID(systemIID.getID());
      networkProfile.setUserName(userName);
      // The base get returns null when no row matches; the check below turns that into a
      // NoDataException, so this method never returns null.
      networkProfile = (NetworkProfile) super.get(networkProfile);

      if (networkProfile == null) {
         throw new NoDataException("Network Profile was not found for System IID " + systemIID.getID() + " and User Name " + userName);
      }

      return networkProfile;
   }

   @Override
   public NetworkProfile[] getList() throws ResourceUnavailableException, DataException {
      NetworkProfile networkProfile = new NetworkProfile();
      Properties props = new Properties();
      // Neither the probe nor the Properties has any field set, so the search runs with no
      // criteria, and its result is returned unchanged.
      NetworkProfile[] networkProfileList = (NetworkProfile[]) super.search(networkProfile, props);
      return networkProfileList;
   }

   /**
    * Collects the host profile and, if requested, the profile of each node; lookup failures are
    * logged and skipped, so the result may be partial or empty but never null.
    */
   @Override
   public NetworkProfile[] getLocalNetworkList(SystemIID systemIID, ProductIID productIID, boolean includeNodes, String userName) throws ResourceUnavailableException, DataException {
      // Profiles are added in order: the host first, then the nodes in the order the node list
      // gives.
      Vector profileVector = new Vector();
      NetworkProfile networkProfile = null;

      // Get the profile for the host system.
      try {
         // Any failure here is logged and swallowed, including NoDataException from get, so a user
         // with no host profile can still get the node profiles.
         networkProfile = get(systemIID, userName);
         profileVector.addElement(networkProfile);
      } catch (Exception ex) {
         logger.error("Error retrieving Network Profile for the Host with SystemID " + systemIID.getID(), ex);
      }

      if (includeNodes) {
         logger.debug("Getting list of Network Profiles for each Node.");

         // This local nodeDM hides the constructor-supplied field and is fetched again using the
         // current suffix.
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         Node[] nodeList = null;
         try {
            // A NoDataException is treated as the normal no-node case; either catch leaves
            // nodeList null, which the length check below then skips.
            nodeList = nodeDM.getListByHost(productIID, false);
         } catch (NoDataException ex) {
            logger.debug("No Nodes exist for the Host with SystemID " + systemIID.getID());
         } catch (Exception ex) {
            logger.error("Error retrieving Node List for the Host with SystemID " + systemIID.getID(), ex);
         }
         if (nodeList != null && nodeList.length > 0) {
            for (int i = 0; i < nodeList.length; i++) {
               logger.debug("Processing Network Profile for Node " + nodeList[i].getAliasName() + " with SystemID " + nodeList[i].getSystemIID());
               // Reset on each pass so that no profile from an earlier node is carried over.
               networkProfile = null;

               // Skips a node that shares the host's system IID so the host profile is not added
               // twice.
               if (nodeList[i].getSystemIID() != systemIID.getID()) {
                  try {
                     networkProfile = get(new SystemIID(nodeList[i].getSystemIID()), userName);
                     profileVector.addElement(networkProfile);
                  } catch (Exception ex) {
                     logger.error("Error retrieving Network Profile for Node, " + nodeList[i].getAliasName() + " with SystemID " + nodeList[i].getSystemIID(), ex);
                  }
               }
            }
         }
      }
      // An empty vector yields a zero-length array, not null.
      NetworkProfile[] networkProfileList = new NetworkProfile[profileVector.size()];
      profileVector.copyInto(networkProfileList);
      return networkProfileList;
   }

   @Override
   public NetworkProfile save(NetworkProfile networkProfile) throws ResourceUnavailableException, DataException {
      // Delegates to the inherited save and casts whatever object it returns back to
      // NetworkProfile.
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
         con = getConnectionOrFail();
         // Removes every profile row for the system, whatever the user.
         String sql = "delete from " + library + ".rbnpwd where pwdsiid = ? ";

         stmt = con.prepareStatement(sql);
         // Binds the system's integer ID to the single pwdsiid parameter.
         stmt.setInt(1, systemIID.getID());
         stmt.executeUpdate();
      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting Network Profiles for SystemIID " + systemIID.getID();
         logger.debug(errorTxt, ex);
         // The SQLException is wrapped as ResourceUnavailableException, so a SQL failure reaches
         // callers as a resource error rather than a data error.
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         // Runs on success and on failure, even when prepareStatement failed and stmt is still
         // null; no result set is open, so null is passed.
         closeEm(con, stmt, null);
      }
   }

   @Override
   public void deleteAll() throws DataException, ResourceUnavailableException {
      Connection con = null;
      PreparedStatement stmt = null;

      try {
         con = getConnectionOrFail();
         // Unconditional delete of every row in the library's rbnpwd table.
         String sql = "delete from " + library + ".rbnpwd ";

         stmt = con.prepareStatement(sql);
         // This statement has no parameters, so it runs as soon as it is prepared.
         stmt.executeUpdate();
      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting all Network Profiles.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         // The same cleanup as in deleteBySystem, again with no result set to close.
         closeEm(con, stmt, null);
      }
   }
}
