/*
 * Keeps this host peer's connections to other hosts in step with the stored Host Visibility
 * records, and keeps the local and remote data tied to those records in step as well.
 * saveDeleteAndNotifyHostVisibilities treats its argument as the full wanted set. It saves each
 * record, deletes the stored ones left out, and calls verifyConnectedHosts to drop hosts without a
 * record and connect to newly listed ones. It then removes the local Host and Node data tied to
 * the deleted records and sends commands or configuration lists to the affected peers.
 * cleanupHostVisibilityData sweeps Host and Node rows whose visibility OID has no record and sends
 * each such OID down the same deletion path, while isValid only probes whether a listed host can
 * be reached. Data managers are looked up per call through getSuffix, and all network work goes
 * through the one HostPeer given to the constructor.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.NetworkProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityAM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.module.FullConfigurationSynchronizationCommand;
import com.elratia.network.module.HostConnectedResponse;
import com.elratia.network.module.HostVisibilityCleanupCommand;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostVisibilityAMImpl extends AbstractManager implements HostVisibilityAM {
   /**
    * Shared by all instances; messages built from host addresses are mostly guarded by
    * isDebugEnabled so that string building is skipped when debug logging is off.
    */
   private static Logger logger = LogManager.getLogger(HostVisibilityAMImpl.class);

   /**
    * The peer that owns the routing table; every connect, disconnect, findPeer and sendEnvelope in
    * this class goes through it, and its getRemotePeerID is used both to recognise this peer in
    * the routing table and as the source of outgoing commands.
    */
   private HostPeer hostPeer;
   /**
    * Read once from the peer at construction. It supplies this host's ProductIID and SystemIID,
    * which decide which Host, Node, product, system and profile data is gathered for a remote
    * host.
    */
   private HostConfig hostConfig;

   /**
    * The null check must come before the getConfig call, or a null peer would fail with a less
    * clear exception there. The cast assumes the peer's config is a HostConfig; any other config
    * type fails here with a ClassCastException rather than later.
    */
   public HostVisibilityAMImpl(HostPeer hostPeer, String suffix) {
      if (hostPeer == null) {
         throw new NullPointerException("The Host Peer passed in is null.");
      }
      this.hostPeer = hostPeer;
      this.hostConfig = (HostConfig) hostPeer.getConfig();
      setName("NETWORK.HostVisibilityAM", suffix);
   }

   /**
    * Returns true when the host named by the visibility is already in the routing table, or when a
    * trial connection to it succeeds. For example, a visibility for port 7000 at an address
    * already routed returns true with no network traffic, while an address that refuses the
    * connection returns false. Any exception from the connect attempt, checked or runtime, is
    * turned into false rather than thrown.
    */
   @Override
   public boolean isValid(HostVisibility hostVisibility)
      throws ResourceUnavailableException, ActionFailedException {
      // The descriptor is built the same way here as in connectNewHosts, disconnectExtraHosts and
      // deleteIncludedNodes: port, HOST type and one address. A routing-table entry counts as this
      // host only if PeerDescriptor.equals agrees on those fields.
      PeerDescriptor remoteHostDescriptor = new PeerDescriptor();
      remoteHostDescriptor.setPort(hostVisibility.getHostPort());
      remoteHostDescriptor.setType(PeerDescriptor.HOST);
      remoteHostDescriptor.addAddress(hostVisibility.getHostAddress());

      // Check to see if already connected...
      PeerID[] connectedHostPeerIDs = hostPeer.getHostsFromRoutingTable();
      // A null or empty routing table skips the check and goes straight to the trial connection.
      if ((connectedHostPeerIDs != null) && (connectedHostPeerIDs.length > 0)) {
         for (int i = 0; i < connectedHostPeerIDs.length; i++) {
            // If already connected, then Host is verified...
            if (connectedHostPeerIDs[i].getPeerDescriptor().equals(remoteHostDescriptor)) {
               logger.debug("Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort() + " is already connected...no verification necessary.");
               return true;
            }
         }
      }
      // Not connected...attempt to connect...
      try {
         if (logger.isDebugEnabled()) {
            logger.debug("Connecting to Host " + remoteHostDescriptor.getComputerName());
         }
         // The probe connection is only used to prove reachability; its PeerID is kept just so the
         // same connection can be closed again.
         PeerID remoteHostPeerID = hostPeer.connectToPeer(remoteHostDescriptor, "");
         // Successful connection...disconnect...
         try {
            if (logger.isDebugEnabled()) {
               logger.debug("Disconnecting from Host " + remoteHostDescriptor.getComputerName());
            }
            // Closing right after the probe stops isValid from leaving a connection that
            // verifyConnectedHosts would later treat as an extra host.
            hostPeer.disconnectFromPeer(remoteHostPeerID);
         }
         catch (Exception ex) {
            if (logger.isDebugEnabled()) {
               logger.debug("Error disconnecting from the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort(), ex);
            }
         }
         // Reached after a successful connect, whether or not the disconnect worked; a failed
         // disconnect is only logged at debug level.
         return true;
      }
      catch (Exception ex) {
         if (logger.isDebugEnabled()) {
            logger.debug("Error connecting to the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort(), ex);
         }
         // Any failure to connect, including an unresolvable address, is treated as an invalid
         // visibility.
         return false;
      }
   }

   /**
    * Disconnecting runs even when the list is empty, so with no visibilities every host
    * except this peer is dropped. If the list cannot be read, nothing is changed.
    */
   @Override
   public void verifyConnectedHosts()
      throws ResourceUnavailableException, ActionFailedException {
      if (logger.isDebugEnabled()) {
         logger.debug("Verifying Host Visibility connections...");
      }
      // Passing null makes getHostVisibilityList look the data manager up itself; if it is not
      // registered, the ResourceUnavailableException propagates to the caller. An empty array
      // means there are no records, while null means the read failed.
      HostVisibility[] hostVisibilityList = getHostVisibilityList(null);
      if (hostVisibilityList == null) {
         return;
      }
      // Extra hosts are dropped before new ones are connected; each step reads the routing table
      // on its own, so the connect step sees the table after the disconnects.
      disconnectExtraHosts(hostVisibilityList);
      // With no records there is nothing to connect, so connectNewHosts is called only when at
      // least one visibility exists.
      if ((hostVisibilityList != null) && (hostVisibilityList.length > 0)) {
         connectNewHosts(hostVisibilityList);
      }
   }

   /**
    * The list given is taken as the complete set of visibilities. Example: stored OIDs 1, 2 and 3,
    * input holding 1 changed, 3 unchanged and a new record. All three are saved and 1 is marked
    * changed. Record 2 is deleted, hosts are verified, the data tied to 2 is cleaned up and the
    * primary nodes are told to resynchronise. Finally the host of record 1 is sent either new
    * configuration or a cleanup command.
    */
   @Override
   public void saveDeleteAndNotifyHostVisibilities(HostVisibility[] hostVisibilityList)
      throws ResourceUnavailableException, ActionFailedException {
      HashMap currentVisibilities;
      HashMap changedVisibilities;
      HostVisibilityDM hostVisibilityDM;

      // A null input becomes an empty array, so every stored record ends up in the delete set
      // below.
      if (hostVisibilityList == null) {
         String msg = "The Host Visibility list is empty, so all will be cleared.";

         logger.debug(msg);
         hostVisibilityList = new HostVisibility[0];
      }

      // Setup local data structures as maps, so the values can be accessed by key...
      currentVisibilities = new HashMap();
      changedVisibilities = new HashMap();
      // Looked up before anything is saved, so a missing data manager aborts the whole call with
      // no changes made.
      hostVisibilityDM = (HostVisibilityDM) ManagerRegistry.getManager("NETWORK.HostVisibilityDM", getSuffix());
      if (hostVisibilityDM == null) {
         throw new ResourceUnavailableException("Host Visibility DM is not present.", null);
      }
      // If the stored list cannot be read, currentList is null and the map stays empty, so no
      // stored record is deleted in this call.
      HostVisibility[] currentList = getHostVisibilityList(hostVisibilityDM);
      if ((currentList != null) && (currentList.length > 0)) {
         for (int i = 0; i < currentList.length; i++) {
            logger.trace("Pre-processed Host Visibility Records with OID " + currentList[i].getObjectID() + " and System Name = " + currentList[i].getHostAddress());
            // Keyed by getObjectID, so matching an input record to a stored one depends on that
            // ID's equals and hashCode; whatever is left in this map after the loop is what gets
            // deleted.
            currentVisibilities.put(currentList[i].getObjectID(), currentList[i]);
         }
      }
      for (int i = 0; i < hostVisibilityList.length; i++) {
         HostVisibility currentVisibility;
         HostVisibility hostVisibility = hostVisibilityList[i];

         try {
            // An input record whose ID matches no stored record finds nothing here and takes the
            // new-or-unchanged branch.
            currentVisibility = (HostVisibility) currentVisibilities.get(hostVisibility.getObjectID());
            // Only a record that exists in the store and differs by HostVisibility.equals is
            // treated as changed and queued for notification; new and equal records are saved
            // without any notification.
            if ((currentVisibility != null) && (!currentVisibility.equals(hostVisibility))) {
               if (logger.isDebugEnabled()) {
                  logger.debug("Host Visibility changed for Host " + currentVisibility.getHostAddress() + ":" + currentVisibility.getHostPort() + "...Include Nodes was: " + currentVisibility.isIncludeNodes());
               }
               if (logger.isDebugEnabled()) {
                  logger.debug("Saving changed Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort() + "...Include Nodes: " + hostVisibility.isIncludeNodes());
               }
               try {
                  // The saved record replaces the input one, so the key put into
                  // changedVisibilities and removed from currentVisibilities is the ID the store
                  // returned.
                  hostVisibility = hostVisibilityDM.save(hostVisibility);
                  changedVisibilities.put(hostVisibility.getObjectID(), hostVisibility);
               }
               catch (Exception ex) {
                  logger.error("Error saving Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort(), ex);
               }
            }
            else { // New or unchanged Host Visibility...
               if (logger.isDebugEnabled()) {
                  logger.debug("Saving Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort() + "...Include Nodes: " + hostVisibility.isIncludeNodes());
               }
               try {
                  hostVisibility = hostVisibilityDM.save(hostVisibility);
               }
               catch (Exception ex) {
                  logger.error("Error saving Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort(), ex);
                  currentVisibilities.remove(hostVisibility.getObjectID());
                  hostVisibility = null;
               }
            }
         }
         catch (Exception ex) {
            // A failure here comes from outside the inner save blocks, so nothing is removed from
            // currentVisibilities for this record; a stored record with the same ID would then be
            // deleted below.
            logger.error("Error saving Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort(), ex);
            hostVisibility = null;
         }
         // A null here marks a record that failed to save. A failed save of an existing record is
         // taken out of currentVisibilities first, so it is not deleted below. A record whose
         // changed save failed is not nulled, so it is removed from the map and survives.
         if (hostVisibility != null) {
            currentVisibilities.remove(hostVisibility.getObjectID());
         }
      }
      // Delete any Host Visibility that was in the original list, but not in the updated list...
      if (currentVisibilities.size() > 0) {
         Iterator iter = currentVisibilities.entrySet().iterator();

         while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            HostVisibility hostVisibility = (HostVisibility) entry.getValue();

            if (logger.isDebugEnabled()) {
               logger.debug("Deleting Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort());
            }
            try {
               hostVisibilityDM.delete(hostVisibility);
            }
            catch (Exception ex) {
               logger.error("Error deleting Host Visibility for Host Visibility with ObjectID " + hostVisibility.getObjectIDInt(), ex);
            }
         }
      }
      // Disconnect extra Hosts and connect new Hosts...
      verifyConnectedHosts();
      // Clean up the data of any deleted visibilities...
      if (currentVisibilities.size() > 0) {
         Iterator iter = currentVisibilities.entrySet().iterator();

         while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            HostVisibility hostVisibility = (HostVisibility) entry.getValue();

            if (logger.isDebugEnabled()) {
               logger.debug("Performing cleanup of deleted Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort());
            }
            try {
               // Removes the local Host and Node rows, and their products, systems and profiles
               // where not shared, for the deleted visibility's OID.
               deleteHostVisibility(hostVisibility);
            }
            catch (Exception ex) {
               logger.error("Error performing cleanup of deleted Host Visibility for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort(), ex);
            }
         }
         // Notify remote Nodes that remote systems have changed...
         sendSynchronizeListCommand();
      }
      // Notify any Hosts with updated visibilities...
      if (changedVisibilities.size() > 0) {
         Iterator iter = changedVisibilities.entrySet().iterator();

         while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            HostVisibility hostVisibility = (HostVisibility) entry.getValue();

            if (logger.isDebugEnabled()) {
               logger.debug("Host Visibility changed for Host " + hostVisibility.getHostAddress() + ":" + hostVisibility.getHostPort() + "...Include Nodes: " + hostVisibility.isIncludeNodes());
            }
            // With included nodes, the remote host gets a fresh HostConnectedResponse; without
            // them, it gets a cleanup command that removes nodes but keeps the host.
            if (hostVisibility.isIncludeNodes()) {
               PeerDescriptor remoteHostDescriptor = new PeerDescriptor();
               remoteHostDescriptor.setPort(hostVisibility.getHostPort());
               remoteHostDescriptor.setType(PeerDescriptor.HOST);
               remoteHostDescriptor.addAddress(hostVisibility.getHostAddress());
               PeerID remoteHostPeerID = null;

               try {
                  // findPeer may report the host as not connected or matched more than once;
                  // either way remoteHostPeerID stays null and nothing is sent to that host.
                  remoteHostPeerID = hostPeer.findPeer(remoteHostDescriptor);
               }
               catch (NotConnectedException ex) {
                  logger.debug("Unable to send an updated Host Configuration to the Host " + remoteHostDescriptor.findName() + ":" + remoteHostDescriptor.getPort() + "...Host is not connected at this time.");
               }
               catch (NotUniqueException ex) {
                  logger.debug("Found multiple matches for " + remoteHostDescriptor + " in the routing table.");
               }
               if (remoteHostPeerID != null) {
                  sendHostConnectResponse(remoteHostPeerID, hostVisibility);
               }
            }
            else { // Not Include Nodes
                   // Notify Host visibility removed...
               deleteIncludedNodes(hostVisibility, false);
            }
         }
      }
   }

   /**
    * Builds the five lists first and then checks that the peer is still among the connected hosts,
    * since the lists are read from several data managers before sending. Its only caller passes a
    * visibility with included nodes, so every list here includes node data. A failure while
    * building or sending the envelope is logged and not thrown.
    */
   private void sendHostConnectResponse(PeerID remoteHostPeerID, HostVisibility hostVisibility) {
      PeerDescriptor remoteHostPeerDescriptor = remoteHostPeerID.getPeerDescriptor();
      Object[] instanceIDList = getInstanceIDList(remoteHostPeerDescriptor);
      boolean hostStillConnected;
      SystemObject[] systemList = getSystemList(remoteHostPeerDescriptor, hostVisibility.isIncludeNodes());
      NetworkProxy[] configurationList = getConfigurationList(remoteHostPeerDescriptor, hostVisibility.isIncludeNodes());
      ProductInstance[] productList = getProductList(remoteHostPeerDescriptor, hostVisibility.isIncludeNodes());
      NetworkProfile[] profileList = getNetworkProfileList(remoteHostPeerDescriptor, hostVisibility.isIncludeNodes());

      hostStillConnected = false;
      // Compared by PeerID.equals against getConnectedHosts; a null or empty result means the host
      // counts as gone and no response is sent.
      PeerID[] remoteHostPeerIDList = hostPeer.getConnectedHosts();
      if ((remoteHostPeerIDList != null) && (remoteHostPeerIDList.length > 0)) {
         for (int i = 0; i < remoteHostPeerIDList.length; i++) {
            if (remoteHostPeerIDList[i].equals(remoteHostPeerID)) {
               hostStillConnected = true;
               break;
            }
         }
      }
      if (hostStillConnected) {
         if (logger.isDebugEnabled()) {
            logger.debug("Sending a Host Connected Response to the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
         }
         Envelope env = new Envelope();
         try {
            HostConnectedResponse response = new HostConnectedResponse();

            response.setConfigurationList(configurationList);
            response.setInstanceIDList(instanceIDList);
            response.setProductInstanceList(productList);
            response.setSystemObjectList(systemList);
            response.setNetworkProfileList(profileList);

            // The response's source and the envelope's destination are separate fields; the source
            // is this peer's ID as returned by getRemotePeerID.
            response.setSource(hostPeer.getRemotePeerID());
            env.setDestination(remoteHostPeerID);
            env.setPayload(response);

            hostPeer.sendEnvelope(env);
         }
         catch (Exception ex) {
            logger.error("Error sending a Host Connected Response to " + env.getDestination(), ex);
         }
      }
   }

   /**
    * Returns every local SystemObject followed by every local ProductInstance in one Object array.
    * For example, 3 system objects and 5 product instances give 8 entries, with the products at
    * indexes 3 to 7. A NoDataException leaves that part empty; any other read error is logged and
    * also leaves that part empty.
    */
   private Object[] getInstanceIDList(PeerDescriptor remoteHostPeerDescriptor) {
      if (logger.isDebugEnabled()) {
         logger.debug("Building a list of Instance IDs to be verified with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      SystemObject[] systemList = null;

      try {
         systemList = systemObjectDM.getList();
      }
      catch (NoDataException ex) {
         // NOT AN ERROR...
      }
      catch (Exception ex) {
         logger.error("Error retrieving the list of System Objects.", ex);
      }
      if (systemList == null) {
         systemList = new SystemObject[0];
      }
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      ProductInstance[] productInstanceList = null;

      try {
         productInstanceList = productInstanceDM.getList();
      }
      catch (NoDataException ex) {
         // NOT AN ERROR...
      }
      catch (Exception ex) {
         logger.error("Error retrieving the list of Product Instances.", ex);
      }
      if (productInstanceList == null) {
         productInstanceList = new ProductInstance[0];
      }
      // Sized to both lists after the null checks, so each arraycopy fills its slice exactly and
      // an empty part adds nothing.
      Object[] idList = new Object[systemList.length + productInstanceList.length];

      System.arraycopy(systemList, 0, idList, 0, systemList.length);
      System.arraycopy(productInstanceList, 0, idList, systemList.length, productInstanceList.length);
      if (logger.isDebugEnabled()) {
         logger.debug("Synchronizing " + idList.length + " Instance IDs with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      return idList;
   }

   /**
    * Returns this host's Host record, and with includeNodes its Nodes, with their types set to
    * remote-host and remote so the receiver sees them from its own side. The types are set on the
    * fetched objects only and nothing here saves them. Each failure is logged, so the result may
    * be empty or hold only nodes.
    */
   private NetworkProxy[] getConfigurationList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
      if (logger.isDebugEnabled()) {
         logger.debug("Building a list of Configurations to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      Vector configurationVector = new Vector();
      HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
      NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());

      try {
         Host hostConfiguration = hostDM.get(new ProductIID(hostConfig.getProductIID()));

         // Marks the copy sent to the remote host as a remote host; the record's stored type is
         // not written back here.
         hostConfiguration.setType(Host.TYPE_REMOTE_HOST);
         configurationVector.addElement(hostConfiguration);
      }
      catch (Exception ex) {
         logger.error("Error retrieving Host Configuration for the Host with ProductIID " + hostConfig.getProductIID(), ex);
      }
      if (includeNodes) {
         try {
            // Nodes are found by this host's ProductIID; a NoDataException means the host has no
            // nodes and is not an error.
            Node[] nodeList = nodeDM.getListByHost(new ProductIID(hostConfig.getProductIID()), false);

            if ((nodeList != null) && (nodeList.length > 0)) {
               for (int i = 0; i < nodeList.length; i++) {
                  Node node = nodeList[i];

                  node.setType(Node.TYPE_REMOTE);
                  configurationVector.addElement(node);
               }
            }
         }
         catch (NoDataException ex) {
            logger.debug("No Node Configurations exist for the Host with ProductIID " + hostConfig.getProductIID());
         }
         catch (Exception ex) {
            logger.error("Error retrieving Node Configurations for Host with ProductIID " + hostConfig.getProductIID(), ex);
         }
      }
      // Vector.copyInto fills an array sized to the current element count, giving a typed array
      // with no null slots.
      NetworkProxy[] configurationList = new NetworkProxy[configurationVector.size()];

      configurationVector.copyInto(configurationList);
      if (logger.isDebugEnabled()) {
         logger.debug("Synchronizing " + configurationList.length + " Configurations with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      return configurationList;
   }

   /**
    * Returns this host's ProductInstance first, then for each node its own ProductInstance
    * followed by the products installed on it. Example: 2 nodes with 3 products each give 1 + 2 ×
    * (1 + 3) = 9 entries. Every lookup failure is logged and that entry or group is skipped, so
    * the rest are still sent.
    */
   private ProductInstance[] getProductList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
      if (logger.isDebugEnabled()) {
         logger.debug("Building a list of Product Instances to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      Vector productVector = new Vector();
      // Built once and reused for the host lookup and for finding its nodes.
      ProductIID hostPIID = new ProductIID(hostConfig.getProductIID());
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      ProductInstance productInstance;

      try {
         productInstance = productInstanceDM.get(hostPIID);
         productVector.addElement(productInstance);
      }
      catch (Exception ex) {
         logger.error("Error retrieving Product Instance for the Host with ProductIID " + hostPIID, ex);
      }
      if (includeNodes) {
         logger.debug("Getting list of Products installed on each Node.");
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         Node[] nodeList = null;

         try {
            nodeList = nodeDM.getListByHost(hostPIID, false);
         }
         catch (NoDataException ex) {
            logger.debug("No Nodes exist for the Host with ProductIID " + hostPIID);
         }
         catch (Exception ex) {
            logger.error("Error retrieving Node List for the Host with ProductIID " + hostPIID, ex);
         }
         if ((nodeList != null) && (nodeList.length > 0)) {
            ProductIID nodePIID;
            ProductInstance[] productInstanceList = null;

            for (int i = 0; i < nodeList.length; i++) {
               nodePIID = nodeList[i].getProductIID();
               // Reset on each pass so that when getListByNode throws, the previous node's
               // products are not added a second time.
               productInstanceList = null;
               try {
                  // The node's own ProductInstance is added even if the lookup of its installed
                  // products fails below.
                  ProductInstance nodeProductInstance = productInstanceDM.get(nodePIID);
                  productVector.addElement(nodeProductInstance);
               }
               catch (Exception ex) {
                  logger.error("Error retrieving Product Instance for the Node with ProductIID " + nodePIID, ex);
               }
               try {
                  productInstanceList = productInstanceDM.getListByNode(nodePIID);
               }
               catch (NoDataException ex) {
                  logger.debug("No Products installed on the Node with ProductIID" + nodePIID);
               }
               catch (Exception ex) {
                  logger.error("Error retrieving Product List for the Node with ProductIID " + nodePIID, ex);
               }
               if (productInstanceList != null) {
                  for (int x = 0; x < productInstanceList.length; x++) {
                     productVector.addElement(productInstanceList[x]);
                  }
               }
            }
         }
      }
      ProductInstance[] productInstanceList = new ProductInstance[productVector.size()];

      productVector.copyInto(productInstanceList);
      if (logger.isDebugEnabled()) {
         logger.debug("Synchronizing " + productInstanceList.length + " Product Instances with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      return productInstanceList;
   }

   /**
    * Returns this host's SystemObject first, then one per node. Nodes sharing a SystemIID each add
    * that system object again, so entries can repeat. A failed node list is logged at debug level
    * only, while a failed single lookup is logged as an error and skipped.
    */
   private SystemObject[] getSystemList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
      if (logger.isDebugEnabled()) {
         logger.debug("Building a list of System Objects to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      Vector systemVector = new Vector();
      SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      SystemObject systemObject = null;

      try {
         // If this lookup fails, the list starts with the first node's system object instead of
         // the host's.
         systemObject = systemObjectDM.get(new SystemIID(hostConfig.getSystemIID()));
         systemVector.addElement(systemObject);
      }
      catch (Exception ex) {
         logger.error("Error retrieving the System Object the System IID " + hostConfig.getSystemIID(), ex);
      }
      if (includeNodes) {
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         Node[] nodeList = null;

         try {
            nodeList = nodeDM.getListByHost(new ProductIID(hostConfig.getProductIID()), false);
         }
         catch (NoDataException ex) {
            logger.debug("No Node Systems found.");
         }
         catch (Exception ex) {
            logger.debug("Error checking for Node Systems. ", ex);
         }
         if ((nodeList != null) && (nodeList.length > 0)) {
            for (int i = 0; i < nodeList.length; i++) {
               systemObject = null;
               try {
                  systemObject = systemObjectDM.get(new SystemIID(nodeList[i].getSystemIID()));
                  systemVector.addElement(systemObject);
               }
               catch (Exception ex) {
                  logger.error("Error retrieving the System Object the System IID " + nodeList[i].getSystemIID(), ex);
               }
            }
         }
      }
      SystemObject[] systemObjectList = new SystemObject[systemVector.size()];

      systemVector.copyInto(systemObjectList);
      if (logger.isDebugEnabled()) {
         logger.debug("Synchronizing " + systemObjectList.length + " System Objects with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      return systemObjectList;
   }

   /**
    * Unlike the other list builders, this returns null rather than an empty array when the lookup
    * fails, and that null is passed on into the HostConnectedResponse. The profiles come from one
    * call with this host's SystemIID and ProductIID, the includeNodes flag and a fixed string
    * argument.
    */
   private NetworkProfile[] getNetworkProfileList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
      if (logger.isDebugEnabled()) {
         logger.debug("Building a list of Network Profiles to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
      NetworkProfile[] networkProfileList = null;

      try {
         networkProfileList = networkProfileDM.getLocalNetworkList(new SystemIID(hostConfig.getSystemIID()), new ProductIID(hostConfig.getProductIID()), includeNodes, "RBTNETPT");
      }
      catch (Exception ex) {
         logger.error("Error retrieving Network Profile List for the Host with SystemID " + hostConfig.getSystemIID(), ex);
      }
      if (networkProfileList != null) {
         if (logger.isDebugEnabled()) {
            logger.debug("Synchronizing " + networkProfileList.length + " Network Profiles with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
         }
      }
      else {
         logger.debug("No Network Profiles were ");
      }
      return networkProfileList;
   }

   /**
    * Finds Host Visibility OIDs that Hosts or Nodes still point to but that no longer exist as
    * records, then deletes the data tied to each one. OID 0 means "no visibility" and is skipped.
    * If the visibility list cannot be read, nothing is deleted.
    */
   @Override
   public void cleanupHostVisibilityData()
      throws ResourceUnavailableException {
      // Distinct orphaned OIDs as Integer, collected from both hosts and nodes so each OID is
      // deleted once.
      Vector oidToRemove = new Vector();
      // Keys are the visibility OIDs as decimal strings, matched against String.valueOf of each
      // Host's and Node's visibility OID. Example: a record with OID 42 gives key "42"; a Host
      // pointing at 42 matches it, while one pointing at 57 is reported as orphaned.
      HashMap visibleHosts = new HashMap();
      HashMap reportedHosts = new HashMap();
      HashMap reportedNodes = new HashMap();
      // Each of these three lookups throws ResourceUnavailableException out of the method if its
      // data manager is missing, before anything is read.
      HostVisibilityDM hostVDm = getHostVisiblityDM();
      HostDM hostDM = getHostDM();
      NodeDM nodeDM = getNodeDM();

      try {
         HostVisibility hv;
         String visibilityOIDString;
         HostVisibility[] hostVlist = hostVDm.getList();

         for (int i = 0; i < hostVlist.length; i++) {
            hv = hostVlist[i];
            visibilityOIDString = String.valueOf(hv.getObjectIDInt());
            if (logger.isDebugEnabled()) {
               logger.debug("Found Host Visibility with Key " + visibilityOIDString);
            }
            visibleHosts.put(visibilityOIDString, hv);
         }
      }
      catch (ResourceUnavailableException ex) {
         logger.debug("Could not get a list of Host Visibilities.", ex);
         return;
      }
      catch (DataException ex) {
         logger.debug("No Host Visibilities found.", ex);
      }
      try {
         Host host;
         String visibilityOIDString;
         Host[] hosts = hostDM.getList(true);

         for (int i = 0; i < hosts.length; i++) {
            host = hosts[i];
            visibilityOIDString = String.valueOf(host.getHostVisibilityOID());

            if (logger.isTraceEnabled()) {
               logger.trace("Found Host " + host.getAliasName() + " with Host Visibility OID " + visibilityOIDString);
            }
            // Skip anything without a Host Visibility OID
            if (visibilityOIDString.equals("0")) {
               continue;
            }
            // IF the host visibility is invalid we add it to our list of orphaned Hosts.
            if (!visibleHosts.containsKey(visibilityOIDString)) {
               // Keyed by OID, so several hosts pointing at the same missing OID keep only one map
               // entry. This does no harm, since deleteByHostVisibilityOid fetches every host with
               // that OID.
               reportedHosts.put(visibilityOIDString, host);
               if (logger.isDebugEnabled()) {
                  logger.debug("Host (" + host.getAliasName() + ") with Host Visibility OID " + visibilityOIDString + " is an orphaned Remote Host!");
               }
            }
         }
         if (reportedHosts.size() < 1)
            logger.debug("No orphaned hosts found to process.");
      }
      catch (ResourceUnavailableException ex) {
         logger.debug("Could not get a list of Hosts.", ex);
      }
      catch (DataException ex) {
         logger.debug("No Hosts found.", ex);
      }
      try {
         Node node;
         String visibilityOIDString;
         Node[] nodes = nodeDM.getList(true, true);

         for (int i = 0; i < nodes.length; i++) {
            node = nodes[i];
            visibilityOIDString = String.valueOf(node.getHostVisibilityOID());
            if (logger.isTraceEnabled()) {
               logger.trace("Found Node " + node.getAliasName() + " with Host Visibility OID " + visibilityOIDString);
            }
            // Skip anything without a Host Visibility OID
            if (visibilityOIDString.equals("0")) {
               continue;
            }
            // IF the host visibility is invalid we add it to our list of orphaned Nodes.
            if (!visibleHosts.containsKey(visibilityOIDString)) {
               // As with hosts, only one node per orphaned OID is kept, and deletion is by OID,
               // not by this node object.
               reportedNodes.put(visibilityOIDString, node);
               if (logger.isDebugEnabled()) {
                  logger.debug("Node (" + node.getAliasName() + ") with Host Visibility OID " + visibilityOIDString + " is an orphaned Remote Node!");
               }
            }
         }
         if (reportedNodes.size() < 1)
            logger.debug("No orphaned nodes found to process.");
      }
      catch (ResourceUnavailableException ex) {
         logger.debug("Could not get a list of Nodes.", ex);
      }
      catch (DataException ex) {
         logger.debug("No Nodes found.", ex);
      }

      // Hosts and nodes are merged into one distinct OID list. Example: a host and a node both
      // pointing at missing OID 57 give a single delete for 57. The check for a value above zero
      // also drops negative OIDs, which the string comparison with "0" lets through.
      if (reportedHosts.size() > 0) {
         Iterator iter = reportedHosts.values().iterator();

         while (iter.hasNext()) {
            Host hostToDelete = (Host) iter.next();
            Integer hvOID = new Integer(hostToDelete.getHostVisibilityOID());

            if (hvOID.intValue() > 0) {
               if (!oidToRemove.contains(hvOID)) {
                  oidToRemove.add(hvOID);
               }
            }
         }
      }
      if (reportedNodes.size() > 0) {
         Iterator iter = reportedNodes.values().iterator();

         while (iter.hasNext()) {
            Node nodeToDelete = (Node) iter.next();
            Integer hvOID = new Integer(nodeToDelete.getHostVisibilityOID());

            if (hvOID.intValue() > 0) {
               if (!oidToRemove.contains(hvOID)) {
                  oidToRemove.add(hvOID);
               }
            }
         }
      }
      if (!(oidToRemove.isEmpty())) {
         for (int i = 0; i < oidToRemove.size(); i++) {
            int hvOid = ((Integer) oidToRemove.get(i)).intValue();

            if (logger.isDebugEnabled()) {
               logger.debug("Found orphaned Host Visibility OID:" + hvOid);
            }
            try {
               // Each OID is deleted on its own; a failure is logged at debug level and the loop
               // goes on to the next OID.
               deleteByHostVisibilityOid(hvOid);
            }
            catch (ActionFailedException ex) {
               if (logger.isDebugEnabled()) {
                  logger.debug("The delete by host visibility OID failed for oid " + hvOid, ex);
               }
            }
            catch (ResourceUnavailableException ex) {
               if (logger.isDebugEnabled()) {
                  logger.debug("The delete by host visibility OID failed for oid " + hvOid, ex);
               }
            }
         }
      }
   }

   /**
    * Both a lookup exception and a null result become a ResourceUnavailableException with a fixed
    * message and without the original cause. The five other getters below follow the same pattern
    * for their own data managers.
    */
   private HostVisibilityDM getHostVisiblityDM() throws ResourceUnavailableException {
      HostVisibilityDM hostVisibilityDM;
      String err = "The Host Visibility data manager is not available.";

      hostVisibilityDM = null;
      try {
         hostVisibilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (hostVisibilityDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return hostVisibilityDM;
   }

   /**
    * Used by the orphan sweep and by deleteByHostVisibilityOid; a missing Host data manager stops
    * both before any delete.
    */
   private HostDM getHostDM() throws ResourceUnavailableException {
      HostDM hostDM;
      String err = "The Host data manager is not available.";

      hostDM = null;
      try {
         hostDM = NetworkMRHelper.getHostDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (hostDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return hostDM;
   }

   /**
    * Gives the same registry lookup through getSuffix as the others; deleteHosts uses a different,
    * prefix-based lookup for its node check.
    */
   private NodeDM getNodeDM() throws ResourceUnavailableException {
      NodeDM nodeDM;
      String err = "The Node data manager is not available.";

      nodeDM = null;
      try {
         nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (nodeDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return nodeDM;
   }

   private ProductInstanceDM getProductInstanceDM() throws ResourceUnavailableException {
      ProductInstanceDM piDM;
      String err = "The Product Instance data manager is not available.";

      piDM = null;
      try {
         piDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (piDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return piDM;
   }

   private SystemObjectDM getSystemObjectDM() throws ResourceUnavailableException {
      SystemObjectDM soDM;
      String err = "The Product Instance data manager is not available.";

      soDM = null;
      try {
         soDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (soDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return soDM;
   }

   private NetworkProfileDM getNetworkProfileDM() throws ResourceUnavailableException {
      NetworkProfileDM npDM;
      String err = "The Network Profile data manager is not available.";

      npDM = null;
      try {
         npDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
      }
      catch (Exception ex) {
         throw new ResourceUnavailableException(err);
      }
      if (npDM == null) {
         throw new ResourceUnavailableException(err);
      }
      return npDM;
   }

   /**
    * A DataException, such as no hosts for this OID, gives an empty array so the caller skips host
    * deletion; a ResourceUnavailableException still propagates.
    */
   private Host[] getHosts(HostDM hostDM, int hvOID) throws ResourceUnavailableException {
      try {
         return hostDM.getListByHostVisibility(hvOID);
      }
      catch (DataException ex) {
         logger.debug("Could not find a host visibility with the OID of " + hvOID, ex);
         return new Host[0];
      }
   }

   /**
    * Same as getHosts for nodes: no matching nodes gives an empty array, not an error.
    */
   private Node[] getNodes(NodeDM nodeDM, int hvOID) throws ResourceUnavailableException {
      try {
         return nodeDM.getListByHostVisibility(hvOID);
      }
      catch (DataException ex) {
         logger.debug("Could not find a host visibility with the OID of " + hvOID, ex);
         return new Node[0];
      }
   }

   /**
    * Only the record's integer OID is used; the stored record itself must already be deleted by
    * the caller.
    */
   private void deleteHostVisibility(HostVisibility hostVisibility)
      throws ResourceUnavailableException, ActionFailedException {
      if (hostVisibility == null) {
         String msg = "The host visibility is required.  Nothing deleted.";

         logger.debug(msg);
         return;
      }
      int hvOID = hostVisibility.getObjectIDInt();

      deleteByHostVisibilityOid(hvOID);
   }


   /**
    * All five data managers are fetched before any delete, so a missing one aborts with nothing
    * removed. Nodes are deleted before hosts because deleteNode keeps a system that a Host still
    * uses; the host's own system is then removed in deleteHosts unless an alternate node remains
    * on it. Failures of either group are logged and do not stop the other. An OID of zero or less
    * deletes nothing.
    */
   private void deleteByHostVisibilityOid(int hvOID)
      throws ResourceUnavailableException, ActionFailedException {
      Host[] hosts;
      Node[] nodes;
      NodeDM nodeDM;
      HostDM hostDM;
      ProductInstanceDM piDM;

      if (hvOID > 0) {
         hostDM = getHostDM();
         nodeDM = getNodeDM();
         piDM = getProductInstanceDM();
         SystemObjectDM soDM = getSystemObjectDM();
         NetworkProfileDM npDM = getNetworkProfileDM();

         hosts = getHosts(hostDM, hvOID);
         nodes = getNodes(nodeDM, hvOID);
         if ((nodes != null) && (nodes.length > 0)) {
            try {
               deleteNodes(nodes, piDM, soDM, nodeDM);
            }
            catch (Exception ex) {
               logger.error("Error deleting Node configurations for Host with Host Visibility with ObjectID " + hvOID, ex);
            }
         }
         if ((hosts != null) && (hosts.length > 0)) {
            try {
               deleteHosts(hosts, piDM, soDM, hostDM, npDM);
            }
            catch (Exception ex) {
               logger.error("Error deleting Host configuration for Host with Host Visibility with ObjectID " + hvOID, ex);
            }
         }
      }
      else {
         logger.debug("Host Visibility OID is zero.  Nothing deleted.");
      }
   }

   /**
    * Sends a HostVisibilityCleanupCommand to the connected host, always asking it to delete nodes
    * and, if deleteHost is set, the host too. A host that is not connected or matches more than
    * one routing entry is skipped quietly, and a send error is logged, not thrown.
    */
   private void deleteIncludedNodes(PeerDescriptor remoteHostDescriptor, boolean deleteHost)
      throws ResourceUnavailableException, ActionFailedException {
      PeerID peerID = null;

      try {
         peerID = hostPeer.findPeer(remoteHostDescriptor);
      }
      catch (NotConnectedException ex) {
         logger.debug("Unable to send an Host Visibility Cleanup Command to the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort() + "...Host is not connected at this time.");
         return;
      }
      catch (NotUniqueException ex) {
         logger.debug("Found multiple matches for " + remoteHostDescriptor + " in the routing table.");
         return;
      }
      Envelope commandEnv = new Envelope();

      try {
         if (logger.isDebugEnabled()) {
            logger.debug("Sending a Host Visibility Cleanup Command to the Host " + remoteHostDescriptor + ":" + remoteHostDescriptor.getPort());
         }

         HostVisibilityCleanupCommand syncCommand = new HostVisibilityCleanupCommand();

         syncCommand.setSource(hostPeer.getRemotePeerID());
         syncCommand.setDeleteNodes(true);
         syncCommand.setDeleteHost(deleteHost);
         commandEnv.setPayload(syncCommand);
         commandEnv.setDestination(peerID);
         // No response envelope ID is set, so the command is sent on its own and is not a reply to
         // an earlier envelope.
         commandEnv.setResponseToEnvelopeID(null);
         hostPeer.sendEnvelope(commandEnv);
      }
      catch (Exception ex) {
         logger.error("Error sending a Host Visibility Cleanup Command to " + commandEnv.getSource(), ex);
      }
   }

   /**
    * Builds the descriptor from the visibility's address and port the same way the other methods
    * do, then sends the command through the overload above.
    */
   private void deleteIncludedNodes(HostVisibility hostVisibility, boolean deleteHost)
      throws ResourceUnavailableException, ActionFailedException {
      PeerDescriptor remoteHostDescriptor = new PeerDescriptor();

      remoteHostDescriptor.setPort(hostVisibility.getHostPort());
      remoteHostDescriptor.setType(PeerDescriptor.HOST);
      remoteHostDescriptor.addAddress(hostVisibility.getHostAddress());
      deleteIncludedNodes(remoteHostDescriptor, deleteHost);
   }

   /**
    * Each node is deleted on its own; a failure is logged with the node's ProductIID and the loop
    * goes on. The Host and Network Profile data managers come straight from NetworkMRHelper and
    * are shared by every node in the call.
    */
   private void deleteNodes(Node[] nodes, ProductInstanceDM productInstanceDM, SystemObjectDM systemObjectDM, NodeDM nodeDM)
      throws ResourceUnavailableException {
      if (logger.isDebugEnabled()) {
         logger.debug("Deleting Visibility for " + nodes.length + " Remote Nodes");
      }
      HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
      NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());

      for (int i = 0; i < nodes.length; i++) {
         Node node = nodes[i];

         if (logger.isDebugEnabled()) {
            logger.debug("Deleting Visibility for Node  " + node.getAliasName());
         }
         try {
            deleteNode(nodes[i], productInstanceDM, systemObjectDM, networkProfileDM, nodeDM, hostDM);
         }
         catch (Exception ex) {
            logger.error("Error deleting Visibility for Node with ProductIID " + nodes[i].getProductIIDInt());
         }
      }
   }

   /**
    * Always attempts to delete the node row and the node's product instances, but deletes its
    * network profiles and system object only when nothing else uses that system. The system is
    * kept if any Host has the same SystemIID, if more than one Node does, or if either lookup
    * fails.
    */
   private void deleteNode(Node node, ProductInstanceDM productInstanceDM, SystemObjectDM systemObjectDM, NetworkProfileDM networkProfileDM, NodeDM nodeDM, HostDM hostDM) {
      boolean deleteSystem = true;

      try {
         Host[] hostList = hostDM.getList(true);
         if ((hostList != null) && (hostList.length > 0)) {
            for (int i = 0; i < hostList.length; i++) {
               if (hostList[i].getSystemIID() == node.getSystemIID()) {
                  deleteSystem = false;
                  break;
               }
            }
         }
      }
      catch (Exception ex) {
         logger.error("Error retrieving a list of Hosts", ex);
         deleteSystem = false;
      }
      if (deleteSystem) {
         try {
            Node[] nodeList = nodeDM.getListBySystem(new SystemIID(node.getSystemIID()));
            // The count is taken before the node itself is deleted, so it includes this node. One
            // entry means only this node uses the system; two or more, for example two nodes on
            // SystemIID 12, keep it.
            if ((nodeList != null) && (nodeList.length > 1)) {
               deleteSystem = false;
            }
         }
         catch (Exception ex) {
            logger.error("Error retrieving a list of Nodes with SystemIID " + node.getSystemIID(), ex);
            deleteSystem = false;
         }
      }
      if (logger.isDebugEnabled()) {
         logger.debug("Deleting the Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt());
      }
      // The node row is removed before its products, and a failure here does not stop the product
      // and system deletes that follow.
      try {
         nodeDM.delete(node);
      }
      catch (Exception ex) {
         logger.error("Error deleting Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt(), ex);
      }
      if (logger.isDebugEnabled()) {
         logger.debug("Deleting Product Instances for Node with ProductIID " + node.getProductIIDInt());
      }
      try {
         productInstanceDM.deleteByNodeProductIID(node.getProductIID(), true);
      }
      catch (Exception ex) {
         logger.error("Error deleting Product Instances for Node with ProductIID " + node.getProductIIDInt());
      }
      if (deleteSystem) {
         if (logger.isDebugEnabled()) {
            logger.debug("Deleting Network Profiles with SystemIID " + node.getSystemIID());
         }
         try {
            networkProfileDM.deleteBySystem(new SystemIID(node.getSystemIID()));
         }
         catch (Exception ex) {
            logger.error("Error deleting Network Profiles with SystemIID " + node.getSystemIID());
         }
         if (logger.isDebugEnabled()) {
            logger.debug("Deleting System Object with SystemIID " + node.getSystemIID());
         }
         try {
            systemObjectDM.deleteBySystemID(node.getSystemIID());
         }
         catch (Exception ex) {
            logger.error("Error deleting System Object with SystemIID " + node.getSystemIID());
         }
      }
   }
   
   /**
    * For each host, looks for an alternate node on the same system; if there is one, the product,
    * system object and network profiles are kept, otherwise all three are deleted. The host row is
    * then deleted in both cases. A DataException from any step is logged and skips the rest of
    * that host, including the host delete, before the loop goes on.
    */
   private void deleteHosts(Host[] hosts, ProductInstanceDM piDM, SystemObjectDM soDM, HostDM hostDM, NetworkProfileDM npDM)
      throws ResourceUnavailableException {
      for (int i = 0; i < hosts.length; i++) {
         Host host = hosts[i];

         if (logger.isDebugEnabled()) {
            logger.debug("About to remove visibility for host, products, network profiles, and system objects for "
               + host.getProductIID() + " for system " + host.getAliasName());
         }
         try {
            // The Node DM is looked up by name prefix, not through getSuffix like the others. Every
            // Node on the system is checked for type 2 (alternate).
            NodeDM nodeDM = (NodeDM) ManagerRegistry.getManagerStartsWith("NETWORK.NodeDM");
            /*
             * Keep the products, network profiles and system objects if an alternate Node is on this system...
             */
            boolean alternateNode = false;
            Node[] nodeList = nodeDM.getListBySystem(new SystemIID(host.getSystemIID()));

            if (nodeList != null) {
                // Stops at the first alternate node; a null node list counts as having none.
                for (int n = 0; n < nodeList.length && !alternateNode; n++) {
                    alternateNode = (nodeList[n].getType() == Node.TYPE_ALTERNATE);
                }
            }
            if (alternateNode) {
                logger.debug("Alternate node found. Leaving products, network profiles, and system objects for system " + host.getAliasName());
            }
            else {
                logger.debug("Only remote nodes found. Removing all data for system " + host.getAliasName());
                // The host's product, system object and profiles go in this order; if one delete
                // throws a DataException, the later ones and the host delete are skipped for this
                // host.
                piDM.deleteProduct(host.getProductIID());
                soDM.deleteBySystemID(host.getSystemIID());
                npDM.deleteBySystem(new SystemIID(host.getSystemIID()));
            }
            hostDM.delete(host);
         }
         catch (DataException ex) {
            logger.debug("Error deleting host.", ex);
         }
      }
   }

   /**
    * Reads the routing table once and connects to every visibility whose descriptor matches no
    * entry there. The snapshot is not refreshed, so two records for the same address and port both
    * try to connect. A failed connect is logged as a warning with the stack trace only when debug
    * is on, and the loop goes on.
    */
   private void connectNewHosts(HostVisibility[] hostVisibilityList) {
      if (logger.isDebugEnabled()) {
         logger.debug("Looking for disconnected Hosts with Host Visibility defined");
      }

      // Get all visible / connected hosts
      PeerID[] connectedHostPeerIDs = hostPeer.getHostsFromRoutingTable();

      // Loop through visibility records connect to any hosts that are not
      // already connected...
    for (int i = 0; i < hostVisibilityList.length; i++) {
        boolean connected = false;

        PeerDescriptor remoteHostDescriptor = new PeerDescriptor();

        remoteHostDescriptor.setPort(hostVisibilityList[i].getHostPort());
        remoteHostDescriptor.setType(PeerDescriptor.HOST);
        remoteHostDescriptor.addAddress(hostVisibilityList[i].getHostAddress());

        if ((connectedHostPeerIDs != null) && (connectedHostPeerIDs.length > 0)) {
            for (int x = 0; x < connectedHostPeerIDs.length; x++) {
                if (connectedHostPeerIDs[x].getPeerDescriptor().equals(remoteHostDescriptor)) {
                    logger.debug("Connection to the Host " + connectedHostPeerIDs[x].getPeerDescriptor() + " is present - no connection necessary");
                    connected = true;
                    break;
                }
            }
        }
        if (!connected) {
            try {
                // The info message is written only after connectToPeer returns without throwing.
                hostPeer.connectToPeer(remoteHostDescriptor, "");

                logger.info("Connecting to the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
            }
            catch (Exception ex) {
                String message = "Error connecting to the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort();

                if (logger.isDebugEnabled()) {
                    logger.warn(message, ex);
                }
                else {
                    logger.warn(message + "\n" + ex.getMessage());
                }
            }
        }
    }
   }

   /**
    * Checks each routing-table entry: this peer and any host matching a visibility are kept. Every
    * other host is sent a cleanup command asking it to delete nodes and its host record, and is
    * then disconnected. With a null or empty list, every host except this peer is dropped. A
    * failed notification does not stop the disconnect.
    */
   private void disconnectExtraHosts(HostVisibility[] hostVisibilityList) {
      if (logger.isDebugEnabled()) {
         logger.debug("Looking for connected Hosts without Host Visibility defined");
      }
      // Get all visible / connected hosts
      PeerID[] connectedHostPeerIDs = hostPeer.getHostsFromRoutingTable();

      // Loop through connected hosts and disconnect any hosts for which no
      // visibility record exists...
      if ((connectedHostPeerIDs != null) && (connectedHostPeerIDs.length > 0)) {
         for (int i = 0; i < connectedHostPeerIDs.length; i++) {
            boolean validHost = false;

            // Don't disconnect from yourself...
            if (hostPeer.getRemotePeerID().equals(connectedHostPeerIDs[i])) {
               validHost = true;
            }
            else if ((hostVisibilityList != null) && (hostVisibilityList.length > 0)) {
               for (int x = 0; x < hostVisibilityList.length; x++) {
                  PeerDescriptor remoteHostDescriptor = new PeerDescriptor();

                  remoteHostDescriptor.setPort(hostVisibilityList[x].getHostPort());
                  remoteHostDescriptor.setType(PeerDescriptor.HOST);
                  remoteHostDescriptor.addAddress(hostVisibilityList[x].getHostAddress());
                  if (connectedHostPeerIDs[i].getPeerDescriptor().equals(remoteHostDescriptor)) {
                     validHost = true;
                     break;
                  }
               }
            }
            if (!validHost) {
               logger.trace("Found Host " + connectedHostPeerIDs[i].getPeerDescriptor().getComputerName() + " does not have Host Visibility.");
               try {
                  // The command is sent before disconnecting, while the host is still in the
                  // routing table for findPeer to find.
                  deleteIncludedNodes(connectedHostPeerIDs[i].getPeerDescriptor(), true);
               }
               catch (Exception ex) {
                  logger.error("Error notifying Remote Host of the removal of Host Visibility", ex);
               }
               logger.warn("Disconnecting from the Host " + connectedHostPeerIDs[i].getPeerDescriptor().getComputerName() + " - Host Visibility no longer defined");
               try {
                  hostPeer.disconnectFromPeer(connectedHostPeerIDs[i]);
               }
               catch (Exception ex) {
                  String message = "Error disconnecting from the Host " + connectedHostPeerIDs[i].getPeerDescriptor().getComputerName();

                  if (logger.isDebugEnabled()) {
                     logger.warn(message, ex);
                  }
                  else {
                     logger.warn(message + "\n" + ex.getMessage());
                  }
               }
            }
            else if (logger.isDebugEnabled()) {
               if (!(hostPeer.getRemotePeerID().equals(connectedHostPeerIDs[i]))) {
                  logger.debug("Connection to the Host " + connectedHostPeerIDs[i].getPeerDescriptor().getComputerName() + " is present - disconnection not necessary");
               }
            }
         }
      }
   }

   /**
    * For each connected primary node, sends a FullConfigurationSynchronizationCommand addressed to
    * this peer itself, with the override source set to that node. For example, 3 primary nodes
    * give 3 envelopes, each to this peer with a different override source. A failed send is logged
    * and the loop goes on.
    */
   private void sendSynchronizeListCommand() {
      PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();

      for (int i = 0; i < primaryNodes.length; i++) {
         Envelope commandEnv = new Envelope();

         try {
            if (logger.isDebugEnabled()) {
               PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();
               logger.debug("Sending a Full Configuration Synchronization Command to the Host " + pd.getComputerName() + ":" + pd.getPort());
            }

            FullConfigurationSynchronizationCommand syncCommand = new FullConfigurationSynchronizationCommand();

            syncCommand.setSource(hostPeer.getRemotePeerID());
            syncCommand.setOverrideSource(primaryNodes[i]);
            if (logger.isDebugEnabled()) {
               PeerDescriptor pd = primaryNodes[i].getPeerDescriptor();
               logger.debug("Overriding source of the Full Configuration Synchronization Command to be " + pd.getComputerName() + ":" + pd.getPort() + ".");
            }

            commandEnv.setPayload(syncCommand);
            // The destination is this peer's own ID, so the command is handled locally on behalf
            // of the node named as the override source.
            commandEnv.setDestination(hostPeer.getRemotePeerID());
            commandEnv.setResponseToEnvelopeID(null);
            hostPeer.sendEnvelope(commandEnv);
         }
         catch (Exception ex) {
            logger.error("Error sending a Full Configuration List Synchronization Command to " + commandEnv.getSource(), ex);
         }
      }
   }

   /**
    * Looks up the data manager from the registry when none is given and throws
    * ResourceUnavailableException if it is absent. NoDataException gives an empty array, while any
    * other read error is logged and returns null. The callers tell these apart:
    * verifyConnectedHosts stops on null, and saveDeleteAndNotifyHostVisibilities treats null as no
    * stored records.
    */
   private HostVisibility[] getHostVisibilityList(HostVisibilityDM hostVisibilityDM)
      throws ResourceUnavailableException {
      HostVisibility[] hostVisibilityList = null;

      if (hostVisibilityDM == null) {
         hostVisibilityDM = (HostVisibilityDM) ManagerRegistry.getManager("NETWORK.HostVisibilityDM", getSuffix());
      }
      if (hostVisibilityDM == null) {
         throw new ResourceUnavailableException("Host Visibility DM is not present.", null);
      }
      try {
         hostVisibilityList = hostVisibilityDM.getList();
         // Used only for trace logging of each record's ID and address; the array is returned as
         // read.
         for (int i = 0; i < hostVisibilityList.length; i++) {
            HostVisibility hostVisibility = hostVisibilityList[i];

            logger.trace("List of HV Records with OID " + hostVisibility.getObjectID() + " and System Name = " + hostVisibility.getHostAddress());
         }
      }
      catch (NoDataException ex) {
         hostVisibilityList = new HostVisibility[0];
      }
      catch (Exception ex) {
         logger.error("Error retrieving Host Visibility list.", ex);
      }
      return hostVisibilityList;
   }
}
