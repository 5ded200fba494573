/*
 * Handles the host-connected handshake between two hosts. On either the command or its response,
 * it finds the host-visibility record that matches the sender's addresses and port. If no record
 * matches, it disconnects from that host; otherwise it merges the sender's lists into the local
 * data managers. The merge runs in a fixed order: duplicate instance-ID checks that may trigger
 * blocking re-registration round trips, removal of visible nodes the sender no longer reports,
 * then replacement of system objects, configurations, product instances and network profiles. Each
 * replacement step clears an in-sync flag on the local host peer, rewrites records by
 * delete-then-save, sets the flag again and sends one list-synchronization command per connected
 * primary node. The entry methods store the remote host ID, the local host peer and its
 * configuration in instance fields that the helpers read, so those fields must be set before any
 * helper runs.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.NetworkProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This processor handles commands and responses of type HostConnectedCommand,
 * and HostConnectedResponse. The processor class is instantiated automatically, but its data
 * members are set specifically for each Envelope/Command being handled.
 */

public class HostConnectedProcessor extends Processor
{
   /**
    * Static and shared by every instance; most debug messages are built only inside isDebugEnabled
    * checks, so their string concatenation is skipped when debug logging is off.
    */
   private static Logger        logger            = LogManager.getLogger(HostConnectedProcessor.class);
   /**
    * Source peer of the envelope being handled, set by processCommand or processResponse; the sync
    * helpers read it to name the remote host in logs and pass it as the host to ignore when
    * re-registering.
    */
   private PeerID                 remoteHostID;
   /**
    * The receiving peer cast to HostPeer; it supplies the connected-host list, the in-sync flags
    * and the send methods used by the synchronization and re-registration commands.
    */
   private HostPeer               localHostPeer;
   /**
    * Configuration of localHostPeer whose system IID and product IID identify this host's own
    * records; the list builders read this field, while several sync helpers re-read the
    * configuration from localHostPeer instead.
    */
   private HostConfig             hostConfig;

   /**
    * Returns the list of commands handled by this processor.
    * 
    * @return List of supported commands handled by this comm processor.
    */
   public String[] listCommands()
   {
      // processObject dispatches on exactly these two types, so a class listed here without a
      // matching branch there ends in its EnvelopeProcessingException.
      return new String[] { HostConnectedCommand.class.getName(), HostConnectedResponse.class.getName() };
   }

   /**
    * Process a HostConnectedCommand.
    * 
    * @param envelope Envelope containing the command.
    * @param command The command handled by this method.
    * @exception NullPointerException if command is null.
    * @see Processor
    */
   @SuppressWarnings("unused")
   protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, HostConnectedCommand command)
   {
      if (command == null)
         throw new NullPointerException("The Command object is null.");
      // The peer must be a HostPeer; any other HeavyweightPeer fails here with ClassCastException
      // before any field is set.
      localHostPeer = (HostPeer) networkPeer;
      hostConfig = (HostConfig) localHostPeer.getConfig();
      // Kept in the field because synchronizeHostInformation and every sync helper take no peer
      // argument and read the remote host from here.
      remoteHostID = envelope.getSource();
      PeerDescriptor remoteHostPeerDescriptor = remoteHostID.getPeerDescriptor();

      if (logger.isDebugEnabled())
         logger.debug("Received a Host Connected Command from the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort());
      HostVisibility visibility = null;
      if (logger.isDebugEnabled())
         logger.debug("Checking Host Visibility for the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort());
      // Any failed lookup is logged and leaves visibility null, so it is handled exactly like a
      // host with no matching record and leads to a disconnect.
      try
      {
         visibility = getHostVisibilityForHost(remoteHostPeerDescriptor);
      }
      catch (Exception ex)
      {
         logger.error("Error checking Host Visibility for the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
      }
      if (visibility != null)
      {
         // The sender's include-nodes flag decides in cleanupVisibleNodes whether every node tied
         // to this visibility is removed or only the nodes missing from the received
         // configurations.
         synchronizeHostInformation(command.getInstanceIDList(), command.getSystemObjectList(), command.getConfigurationList(), command.getProductInstanceList(), command.getNetworkProfileList(), command.isIncludeNodes(), visibility);
      }
      else
      {
         // Without a matching visibility the sender's data is not stored and the connection is
         // dropped; a failure to disconnect is only logged, so the method still returns normally.
         logger.warn("Host Visibility is no longer defined for the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort() + " the Host will be disconnected!");
         try
         {
            localHostPeer.disconnectFromPeer(remoteHostID);
         }
         catch (Exception ex)
         {
            logger.error("Error disconnecting from the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
         }
      }
      if (logger.isDebugEnabled())
         logger.debug("Finished processing the Host Connected Command from the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
   }

   /**
    * Process a HostConnectedResponse.
    * 
    * @param envelope Envelope containing the response.
    * @param response The response handled by this method.
    * @exception NullPointerException if response is null.
    * @see Processor
    */
   @SuppressWarnings("unused")
   protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, HostConnectedResponse response)
   {
      // Same null guard and setup as processCommand; the flow mirrors it except for the
      // connected-host check before merging.
      if (response == null)
         throw new NullPointerException("The Response object is null.");
      localHostPeer = (HostPeer) networkPeer;
      hostConfig = (HostConfig) localHostPeer.getConfig();
      remoteHostID = envelope.getSource();
      PeerDescriptor remoteHostPeerDescriptor = remoteHostID.getPeerDescriptor();

      if (logger.isDebugEnabled())
         logger.debug("Received a Host Connected Response from the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort());
      HostVisibility visibility = null;
      if (logger.isDebugEnabled())
         logger.debug("Checking Host Visibility for the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort());
      try
      {
         visibility = getHostVisibilityForHost(remoteHostPeerDescriptor);
      }
      catch (Exception ex)
      {
         logger.error("Error checking Host Visibility for the Host " + remoteHostPeerDescriptor.findName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
      }
      if (visibility != null)
      {
         /* Need to check if the host still exists in the connected host list */
         boolean hostStillConnected = false;
         // Matching uses PeerID.equals against each connected entry, and a null or empty list
         // leaves hostStillConnected false. For example, with connected hosts A and B and a
         // response from C, nothing is merged, and unlike the missing-visibility case no
         // disconnect is attempted.
         PeerID[] remoteHostPeerIDList = localHostPeer.getConnectedHosts();
         if (remoteHostPeerIDList != null && remoteHostPeerIDList.length > 0)
         {
            for (int i = 0; i < remoteHostPeerIDList.length; i++)
            {
               if (remoteHostPeerIDList[i].equals(remoteHostID))
               {
                  hostStillConnected = true;
                  break;
               }
            }
         }
         // Only a sender that is still connected has its lists merged; otherwise the response is
         // dropped with nothing logged except the final debug message.
         if (hostStillConnected)
         {
            synchronizeHostInformation(response.getInstanceIDList(), response.getSystemObjectList(), response.getConfigurationList(), response.getProductInstanceList(), response.getNetworkProfileList(), response.isIncludeNodes(), visibility);
         }
      }
      else
      {
         logger.warn("Host Visibility is no longer defined for the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort() + " the Host will be disconnected!");
         try
         {
            localHostPeer.disconnectFromPeer(remoteHostID);
         }
         catch (Exception ex)
         {
            logger.error("Error disconnecting from the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
         }
      }
      if (logger.isDebugEnabled())
         logger.debug("Finished processing the Host Connected Response from the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
   }

   /**
    * Looks up the visibility record for a remote host in two passes. It returns null when the
    * descriptor is null, when its type is not HOST, or when neither pass finds a match. The first
    * pass asks the data manager for an exact address and port match. The second pass resolves
    * every stored visibility's host address through the network host info manager and compares by
    * address alone.
    */
   private HostVisibility getHostVisibilityForHost(PeerDescriptor peerDescriptor)
   {
      HostVisibility[] visibilityList;
      HostVisibility hostVisibility = null;
      String[] descriptorAddresses;
      INetworkHostInfoManager him;
      if ((peerDescriptor != null) && (peerDescriptor.getType() == PeerDescriptor.HOST))
      {
         // The data manager is chosen by this processor's suffix, as every data manager in the
         // class is, so visibility lookups and the later sync steps work on the same data set.
         HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());
         descriptorAddresses = peerDescriptor.getAddresses();
         for (int i = 0; i < descriptorAddresses.length; i++)
         {
            // Each descriptor address is upper-cased before the exact lookup here and again before
            // the map lookup in the second pass.
            String address = descriptorAddresses[i].toUpperCase();
            logger.debug("Verifying Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort());
            try
            {
               // For example, a descriptor with addresses a and b on port p is tried as A:p and
               // then B:p. The first hit is returned at once, so address order decides the result
               // when both addresses have records.
               hostVisibility = visbilityDM.getByAddressPort(address, peerDescriptor.getPort());
               if (logger.isDebugEnabled())
                  logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
               return hostVisibility;
            }
            catch (NoDataException ex)
            {
               // NoDataException only means this address has no record, and the loop moves on;
               // other errors are logged and also move on rather than ending the search.
               if (logger.isDebugEnabled())
                  logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
               // no-op
            }
            catch (Exception ex)
            {
               logger.error("Error checking Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort(), ex);
            }
         }
         // Reached only when no address matched exactly. The fallback below needs a network host
         // info manager, and without one the method returns null.
         him = null;
         try
         {
            // The manager is found by name prefix in the manager registry; an exception is logged
            // and leaves him null.
            him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
         }
         catch (Exception ex)
         {
            logger.error("Error retrieving a INetworkHostInfoManager for the current host.", ex);
         }
         if (him != null)
         {
            visibilityList = null;
            if (logger.isDebugEnabled())
               logger.debug("Retrieving the list of Host Visibilities");
            try
            {
               // If listing fails, visibilityList stays null, the map stays empty and the second
               // pass matches nothing.
               visibilityList = visbilityDM.getList();
            }
            catch (Exception ex)
            {
               logger.error("Error retrieving the list of Host Visibilties", ex);
            }
            // Maps each resolved address to its visibility record; when two records resolve to the
            // same address, the later record in the list replaces the earlier one.
            HashMap addressMap = new HashMap();
            if (visibilityList != null && visibilityList.length > 0)
            {
               for (int i = 0; i < visibilityList.length; i++)
               {
                  String[] addresses = null;
                  if (logger.isDebugEnabled())
                     logger.debug("Retrieving the list of address for the Host Visibility address " + visibilityList[i].getHostAddress());
                  try
                  {
                     // A resolution failure for one record is logged and leaves only that record
                     // out of the map; the other records are still resolved.
                     addresses = him.getAddressesForHostname(visibilityList[i].getHostAddress());
                  }
                  catch (Exception ex)
                  {
                     logger.error("Error determining the list of addresses for the Host Visibility address " + visibilityList[i].getHostAddress(), ex);
                  }
                  if (addresses != null && addresses.length > 0)
                  {
                     for (int j = 0; j < addresses.length; j++)
                     {
                        if (logger.isDebugEnabled())
                           logger.debug("Resolved Host Visibility address " + visibilityList[i].getHostAddress() + " to " + addresses[j]);
                        addressMap.put(addresses[j], visibilityList[i]);
                     }
                  }
               }
            }
            // The port plays no part in this pass. Any visibility whose host name resolves to one
            // of the sender's upper-cased addresses is accepted. For example, a visibility stored
            // for name n that resolves to X and Y matches a descriptor listing Y, whatever port
            // either side holds.
            for (int i = 0; i < descriptorAddresses.length; i++)
            {
               String address = descriptorAddresses[i].toUpperCase();
               if (addressMap.containsKey(address))
               {
                  if (logger.isDebugEnabled())
                     logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
                  return (HostVisibility) addressMap.get(address);
               }
               else
               {
                  if (logger.isDebugEnabled())
                     logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
               }
            }
            return null;
         }
         else
         {
            return null;
         }
      }
      else
      {
         return null;
      }
   }

   /**
    * Runs the merge steps in a fixed order on the already-stored remoteHostID and localHostPeer
    * fields. Each step skips its own work when its list is null or empty, so a sender may omit any
    * list independently of the others.
    */
   private void synchronizeHostInformation(Object[] instanceIDList, SystemObject[] systemList, NetworkProxy[] configurationList, ProductInstance[] productList, NetworkProfile[] profileList, boolean receivedIncludeNodes, HostVisibility hostVisibility)
   {
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing Host information received from the Host " + remoteHostDescriptor.findName() + ":" + remoteHostDescriptor.getPort());
      if (hostVisibility != null)
      {
         // Runs first, and each re-registration it triggers waits for its response, so all of
         // those round trips finish before any local record is replaced by the steps below.
         syncInstanceIDList(instanceIDList);
         logger.debug("Clean Up Visible Nodes.");
         // Reads nodes as they are stored before syncConfigurationList below rewrites them, and
         // uses the received configurations to decide which nodes tied to this visibility are
         // removed.
         cleanupVisibleNodes(hostVisibility, receivedIncludeNodes, configurationList);
         logger.debug("Add the remote Host's System information (RBNSYS).");
         syncSystemList(systemList);
         logger.debug("Add the remote Host's Configuration information (RBNCS).");
         // Receives hostVisibility so that every saved host and node record is stamped with its
         // object ID, the value cleanupVisibleNodes matches on during a later handshake.
         syncConfigurationList(configurationList, hostVisibility);
         logger.debug("Add the remote Host's Product information (RBNPRD).");
         syncProductList(productList);
         logger.debug("Add the remote Host's Network Profile Information (RBNPWD).");
         syncProfileList(profileList);
      }
      else
      {
         if (logger.isDebugEnabled())
            logger.debug("Host Visibility not found for the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      }
   }

   /**
    * Finds received systems and products whose IDs already belong to a different local record. For
    * each such collision it decides whether the colliding record belongs to this host. Collisions
    * owned by this host are re-registered through the remote host, one blocking round trip each,
    * and the others are only logged as errors. Array entries of any other type are ignored.
    */
   private void syncInstanceIDList(Object[] instanceIDList)
   {
      Vector existsVector = new Vector();
      BasicIdentifier[] existsList = null;
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      SystemObject systemObject;
      ProductInstance productInstance;

      if (logger.isDebugEnabled())
         logger.debug("Synchronizing the Instance ID List with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      if ((instanceIDList != null) && (instanceIDList.length > 0))
      {
         if (logger.isDebugEnabled())
            logger.debug("Synchronizing " + instanceIDList.length + " Instance IDs with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());

         for (int i = 0; i < instanceIDList.length; i++)
         {
            // The two type checks are independent, so each element is tested against both. A
            // collision is recorded when checkSystemExistance or checkProductExistance returns
            // true.
            if (instanceIDList[i] instanceof SystemObject)
            {
               systemObject = (SystemObject) instanceIDList[i];
               if (checkSystemExistance(systemObject))
                  existsVector.addElement(systemObject);
            }
            if (instanceIDList[i] instanceof ProductInstance)
            {
               productInstance = (ProductInstance) instanceIDList[i];
               if (checkProductExistance(productInstance))
                  existsVector.addElement(productInstance);
            }
         }
         if (existsVector.size() > 0)
         {
            // Vector.copyInto needs every element to be storable in a BasicIdentifier array, so
            // the collected SystemObject and ProductInstance entries must be BasicIdentifier
            // subtypes, or an ArrayStoreException is thrown.
            existsList = new BasicIdentifier[existsVector.size()];
            existsVector.copyInto(existsList);
         }
      }

      // existsList is still null when the received array was null or empty or when no collision
      // was found, and both cases lead to the no-duplicate message.
      if ((existsList != null) && (existsList.length > 0))
      {
         if (logger.isDebugEnabled())
            logger.debug("Found " + existsList.length + " duplicate Instance IDs for the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         // For each duplicate, check whether it belongs to this Host and, if so,
         // re-register it with the remote host
         boolean isLocal = false;
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
         for (int i = 0; i < existsList.length; i++)
         {
            if (existsList[i] instanceof SystemObject)
            {
               systemObject = (SystemObject) existsList[i];
               // isLocal is reset for each element so that the previous element's result cannot
               // carry over.
               isLocal = false;

               // Check to see if this system is the local host
               HostConfig hostConfig = (HostConfig) localHostPeer.getConfig();
               // A system is this host's own when its system IID equals the configured system IID,
               // compared with ==.
               if (systemObject.getSystemIID() == hostConfig.getSystemIID())
                  isLocal = true;

               // If not check to see if it is a Node Systems
               if (!isLocal)
               {
                  Node[] nodeList = null;
                  try
                  {
                     // Otherwise the system counts as local when any node registered under this
                     // host's product IID has the same system IID. The node list is fetched again
                     // for every colliding system. NoDataException means the host has no nodes and
                     // leaves isLocal false.
                     nodeList = nodeDM.getListByHost(new ProductIID(hostConfig.getProductIID()), false);
                     for (int x = 0; x < nodeList.length; x++)
                     {
                        if (nodeList[x].getSystemIID() == systemObject.getSystemIID())
                        {
                           isLocal = true;
                           break;
                        }
                     }
                  }
                  catch (NoDataException ex)
                  {
                     // no-op
                  }
                  catch (Exception ex)
                  {
                     logger.error("Error getting Node list for Host with ProductIID " + hostConfig.getProductIID(), ex);
                  }
               }
               if (isLocal)
               {
            	  // remoteHostID is passed as the host to ignore, while the command itself goes to
            	  // localHostPeer.getRemotePeerID(); the call blocks for up to the configured
            	  // response wait.
            	  reRegisterSystem(localHostPeer, systemObject, remoteHostID);
               }
               else
               {
                  // A collision on a system this host does not own is not resolved here; only an
                  // error is logged.
                  logger.error("System Object " + systemObject.getAliasName() + " with System Instance ID " + systemObject.getSystemIID() + " has a duplicate System Instance ID, however, the system is not registered to this Host.");
               }
            }
            if (existsList[i] instanceof ProductInstance)
            {
               productInstance = (ProductInstance) existsList[i];
               isLocal = false;
               // Ownership of a colliding product depends on its product code, compared ignoring
               // case. RBN is matched against this host's product IID, and NOD against the node's
               // primary host address. Any other code is matched against the primary host address
               // of the node the product is installed on.
               if (productInstance.getProductCode().equalsIgnoreCase("RBN"))
               { // If it is an RBN check to see if it is the local host
                  logger.debug("Duplicate Product Instance Id is for a Network Host");
                  HostConfig hostConfig = (HostConfig) localHostPeer.getConfig();
                  // For example, a received RBN product with product IID 4 is local only when
                  // hostConfig.getProductIID() is also 4.
                  if (productInstance.getProductIID().getID() == hostConfig.getProductIID())
                     isLocal = true;
               }
               if (productInstance.getProductCode().equalsIgnoreCase("NOD"))
               { // If it is an NOD check its parent host
                  logger.debug("Duplicate Product Instance Id is for a Network Node");
                  try
                  {
                     Node node = nodeDM.get(productInstance.getProductIID());
                     // The node counts as local when its primary host address equals, ignoring
                     // case, any address in the descriptor of localHostPeer.getRemotePeerID(). Any
                     // failure in the lookup leaves isLocal false.
                     String[] addresses = localHostPeer.getRemotePeerID().getPeerDescriptor().getAddresses();
                     for (int x = 0; x < addresses.length; x++)
                     {
                        if (addresses[x].equalsIgnoreCase(node.getPrimaryHostAddress()))
                        {
                           isLocal = true;
                           break;
                        }
                     }
                  }
                  catch (Exception ex)
                  {
                     logger.error("Error retrieving the Node for the product", ex);
                  }
               }
               if ((!productInstance.getProductCode().equalsIgnoreCase("RBN")) && (!productInstance.getProductCode().equalsIgnoreCase("NOD")))
               { // If not RBN or NOD check its parent node
                  logger.debug("Duplicate Product Instance Id is for a Non-Network Product");
                  try
                  {
                     // Uses the product's node product IID rather than its own IID, so the owning
                     // node is found and then matched by address in the same way as for NOD.
                     Node node = nodeDM.get(new ProductIID(productInstance.getNodeProductIID()));
                     String[] addresses = localHostPeer.getRemotePeerID().getPeerDescriptor().getAddresses();
                     for (int x = 0; x < addresses.length; x++)
                     {
                        if (addresses[x].equalsIgnoreCase(node.getPrimaryHostAddress()))
                        {
                           isLocal = true;
                           break;
                        }
                     }
                  }
                  catch (Exception ex)
                  {
                     logger.error("Error retrieving the Node for the product", ex);
                  }
               }
               // Products found local are re-registered in the same way as systems, with
               // remoteHostID as the host to ignore.
               if (isLocal)
               {
               	// Re register with remote host for the product
               	reRegisterProduct(localHostPeer, productInstance, remoteHostID);
               }
               else
               {
                  logger.error("Product " + productInstance.getName() + " with Product Instance ID " + productInstance.getProductIID() + " has a duplicate Product Instance ID, however, the product is not registered to this Host.");
               }
            }
         }
      }
      else
      {
         if (logger.isDebugEnabled())
            logger.debug("No duplicate Instance IDs exist for the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      }
      if (logger.isDebugEnabled())
         logger.debug("Instance ID Verification completed with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
   }

   /**
    * Replaces the local copy of each received system object except this host's own, which a remote
    * copy never overwrites. The system-list in-sync flag on localHostPeer is false while the loop
    * runs. After the loop, connected primary nodes are told to synchronize their system lists.
    * None of this happens when the list is null or empty.
    */
   private void syncSystemList(SystemObject[] systemList)
   {
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing the System Object List with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      if ((systemList != null) && (systemList.length > 0))
      {
         if (logger.isDebugEnabled())
            logger.debug("Synchronizing " + systemList.length + " System Objects with the Remote Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
         HostConfig hostConfig = (HostConfig) localHostPeer.getConfig();
         localHostPeer.setSystemListInSync(false);
         for (int i = 0; i < systemList.length; i++)
         {
            SystemObject systemObject = systemList[i];
            // For example, with own system IID 1 and received IIDs 1, 7 and 9, the records for 7
            // and 9 are deleted and saved again, and record 1 is left untouched.
            if (systemObject.getSystemIID() != hostConfig.getSystemIID())
            {
               try
               {
                  // Delete failures are logged only at debug level, because a system not yet
                  // stored locally has nothing to delete; the save below runs either way.
                  systemObjectDM.delete(systemObject);
               }
               catch (Exception ex)
               {
                  logger.debug("Error deleting System Object.", ex);
               }
               saveSystemObject(systemObjectDM, systemObject);
            }
         }
         // The flag is set back even when individual saves failed, since saveSystemObject logs and
         // swallows its own errors.
         localHostPeer.setSystemListInSync(true);
         // Sent only after the loop, so primary nodes are asked to synchronize after every
         // received record has been rewritten.
         sendSystemSynchronizeListCommand(localHostPeer);
      }
      if (logger.isDebugEnabled())
         logger.debug("System List Synchronization completed with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
   }

   /**
    * Network profiles are handled like systems. Profiles for this host's system are kept, and all
    * profiles of any other received system are deleted once, before that system's first received
    * profile is saved.
    */
   private void syncProfileList(NetworkProfile[] networkProfileList)
   {
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing the Network Profile List with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      if ((networkProfileList != null) && (networkProfileList.length > 0))
      {
         if (logger.isDebugEnabled())
            logger.debug("Synchronizing " + networkProfileList.length + " Network Profiles with the Remote Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
         HostConfig hostConfig = (HostConfig) localHostPeer.getConfig();
         // Same in-sync bracket as for systems: false while profiles are rewritten and true
         // afterwards, followed by one synchronization command per connected primary node.
         localHostPeer.setNetworkProfileListInSync(false);
         HashMap deletedSystems = new HashMap();
         // For example, with own system IID 1 and received profiles (system 5, user u1), (5, u2)
         // and (8, u1): system 5's profiles are deleted before u1 is saved, and u2 is saved with
         // no further delete. System 8 is deleted and then saved, and any profile for system 1 is
         // skipped.
         for (int i = 0; i < networkProfileList.length; i++)
         {
            NetworkProfile networkProfile = networkProfileList[i];
            logger.trace("Network Profile System ID = " + networkProfile.getSystemIID());
            logger.trace("Host Config System ID = " + hostConfig.getSystemIID());
            if (networkProfile.getSystemIID() != hostConfig.getSystemIID())
            {
               try
               {
                  logger.debug("Removing Network Profile for " + networkProfile.getSystemIID());
                  // The delete is done per system, not per profile, and only on the first received
                  // profile of each system, so profiles already saved in this loop are kept.
                  if (deletedSystems.put(networkProfile.getSystemIID(), Boolean.TRUE) == null)
                     networkProfileDM.deleteBySystem(new SystemIID(networkProfile.getSystemIID()));
               }
               catch (Exception ex)
               {
                  logger.debug("Error deleting Network Profile.", ex);
               }
               logger.debug("Saving Network Profile for " + networkProfile.getSystemIID());
               // saveNetworkProfile looks the profile up by system IID and user name to set its
               // persistent flag before saving.
               saveNetworkProfile(networkProfileDM, networkProfile);
            }
         }
         localHostPeer.setNetworkProfileListInSync(true);
         sendNetworkProfileSynchronizeListCommand(localHostPeer);
      }
      else
      {
         // With no profiles received nothing is deleted, so stored profiles of remote systems stay
         // as they were.
         logger.debug("No Network Profiles were sent from the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      }
      if (logger.isDebugEnabled())
         logger.debug("Network Profile Synchronization completed with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
   }

   /**
    * Builds one array that holds every local system object followed by every local product
    * instance, in the Object[] shape that syncInstanceIDList accepts. For example, 3 systems and 4
    * products give a 7-element array with the products at indexes 3 to 6.
    */
   private Object[] getInstanceIDList(PeerDescriptor remoteHostPeerDescriptor)
   {
      if (logger.isDebugEnabled())
         logger.debug("Building a list of Instance IDs to be verified with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      Object[] idList = null;

      SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      SystemObject[] systemList = null;
      try
      {
         // NoDataException means there are no records and is not logged; other errors are logged.
         // In both cases the list stays null.
         systemList = systemObjectDM.getList();
      }
      catch (NoDataException ex)
      {
         // no-op
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving the list of System Objects.", ex);
      }
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      ProductInstance[] productInstanceList = null;
      try
      {
         productInstanceList = productInstanceDM.getList();
      }
      catch (NoDataException ex)
      {
         // no-op
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving the list of Product Instances.", ex);
      }
      idList = new Object[systemList.length + productInstanceList.length];
      System.arraycopy(systemList, 0, idList, 0, systemList.length);
      System.arraycopy(productInstanceList, 0, idList, systemList.length, productInstanceList.length);

      if (logger.isDebugEnabled())
         logger.debug("Synchronizing " + idList.length + " Instance IDs with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      return idList;
   }

   /**
    * Builds this host's configuration list: its own Host record first, then, when includeNodes is
    * set, every node registered under its product IID. The fetched objects are retagged as remote
    * types before they are added. The returned array is never null, and a failed host lookup
    * simply leaves the host out.
    */
   private NetworkProxy[] getConfigurationList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes)
   {
      if (logger.isDebugEnabled())
         logger.debug("Building a list of Configurations to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      Vector configurationVector = new Vector();
      Host hostConfiguration;
      Node node;
      Node[] nodeList;
      NetworkProxy[] configurationList;
      HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
      NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());

      try
      {
         // Reads the hostConfig field, which only processCommand or processResponse sets, so a
         // handler must have run before this builder.
         hostConfiguration = hostDM.get(new ProductIID(hostConfig.getProductIID()));
         hostConfiguration.setType(Host.TYPE_REMOTE_HOST);
         configurationVector.addElement(hostConfiguration);
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving Host Configuration for the Host with ProductIID " + hostConfig.getProductIID(), ex);
      }
      if (includeNodes)
      {
         try
         {
            nodeList = nodeDM.getListByHost(new ProductIID(hostConfig.getProductIID()), false);
            if ((nodeList != null) && (nodeList.length > 0))
            {
               for (int i = 0; i < nodeList.length; i++)
               {
                  node = nodeList[i];
                  node.setType(Node.TYPE_REMOTE);
                  configurationVector.addElement(node);
               }
            }
         }
         catch (NoDataException ex)
         {
            // NoDataException here only means the host has no nodes; the list then holds the host
            // alone.
            logger.debug("No Node Configurations exist for the Host with ProductIID " + hostConfig.getProductIID());
            // No Node Configurations exist
         }
         catch (Exception ex)
         {
            logger.error("Error retrieving Node Configurations for Host with ProductIID " + hostConfig.getProductIID(), ex);
         }
      }
      configurationList = new NetworkProxy[configurationVector.size()];
      configurationVector.copyInto(configurationList);
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing " + configurationList.length + " Configurations with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      return configurationList;
   }

   /**
    * Builds this host's product list in order: the host's own product instance, then for each node
    * its own instance followed by the products installed on it. For example, node N1 with products
    * P1 and P2 and node N2 with none yield host, N1, P1, P2, N2. Failed lookups drop single
    * entries, and the returned array is never null.
    */
   private ProductInstance[] getProductList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes)
   {
      if (logger.isDebugEnabled())
         logger.debug("Building a list of Product Instances to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      Vector productVector = new Vector();
      ProductIID hostPIID = new ProductIID(hostConfig.getProductIID());
      ProductInstance productInstance;
      ProductIID nodePIID;
      ProductInstance nodeProductInstance;
      ProductInstance[] productInstanceList;

      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

      try
      {
         productInstance = productInstanceDM.get(hostPIID);
         productVector.addElement(productInstance);
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving Product Instance for the Host with ProductIID " + hostPIID, ex);
      }
      if (includeNodes)
      {
         logger.debug("Getting list of Products installed on each Node.");
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         Node[] nodeList = null;
         try
         {
            nodeList = nodeDM.getListByHost(hostPIID, false);
         }
         catch (NoDataException ex)
         {
            logger.debug("No Nodes exist for the Host with ProductIID " + hostPIID);
            // No nodes exist for the host
         }
         catch (Exception ex)
         {
            logger.error("Error retrieving Node List for the Host with ProductIID " + hostPIID, ex);
         }
         if ((nodeList != null) && (nodeList.length > 0))
         {
            productInstanceList = null;
            for (int i = 0; i < nodeList.length; i++)
            {
               // Reset for each node so that a failed or empty lookup cannot add the previous
               // node's products a second time.
               productInstanceList = null;
               nodePIID = nodeList[i].getProductIID();
               try
               {
                  nodeProductInstance = productInstanceDM.get(nodePIID);
                  productVector.addElement(nodeProductInstance);
               }
               catch (Exception ex)
               {
                  logger.error("Error retrieving Product Instance for the Node with ProductIID " + nodePIID, ex);
               }
               try
               {
                  productInstanceList = productInstanceDM.getListByNode(nodePIID);
               }
               catch (NoDataException ex)
               {
                  logger.debug("No Products installed on the Node with ProductIID" + nodePIID);
                  // No products installed on the node
               }
               catch (Exception ex)
               {
                  logger.error("Error retrieving Product List for the Node with ProductIID " + nodePIID, ex);
               }
               // A NoDataException or other error leaves the list null, so only the node's own
               // instance, if found, is added for that node.
               if (productInstanceList != null)
               {
                  for (int x = 0; x < productInstanceList.length; x++)
                  {
                     productVector.addElement(productInstanceList[x]);
                  }
               }
            }
         }
      }
      productInstanceList = new ProductInstance[productVector.size()];
      productVector.copyInto(productInstanceList);

      if (logger.isDebugEnabled())
         logger.debug("Synchronizing " + productInstanceList.length + " Product Instances with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      return productInstanceList;
   }

   /**
    * Builds this host's system list: its own system object, then, when includeNodes is set, the
    * system object of each node registered under its product IID. One entry is added per node, so
    * nodes that share a system contribute that system more than once. Errors while listing nodes
    * are logged only at debug level.
    */
   private SystemObject[] getSystemList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes)
   {
      if (logger.isDebugEnabled())
         logger.debug("Building a list of System Objects to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      Vector systemVector = new Vector();
      SystemObject systemObject;
      SystemObject[] systemObjectList;
      SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      try
      {
         systemObject = systemObjectDM.get(new SystemIID(hostConfig.getSystemIID()));
         systemVector.addElement(systemObject);
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving the System Object the System IID " + hostConfig.getSystemIID(), ex);
      }
      if (includeNodes)
      {
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         Node[] nodeList = null;
         try
         {
            nodeList = nodeDM.getListByHost(new ProductIID(hostConfig.getProductIID()), false);
         }
         catch (NoDataException ex)
         {
            logger.debug("No Node Systems found.");
            // No Node system found
         }
         catch (Exception ex)
         {
            logger.debug("Error checking for Node Systems. ", ex);
         }
         if ((nodeList != null) && (nodeList.length > 0))
         {
            for (int i = 0; i < nodeList.length; i++)
            {
               systemObject = null;
               try
               {
                  systemObject = systemObjectDM.get(new SystemIID(nodeList[i].getSystemIID()));
                  systemVector.addElement(systemObject);
               }
               catch (Exception ex)
               {
                  logger.error("Error retrieving the System Object the System IID " + nodeList[i].getSystemIID(), ex);
               }
            }
         }
      }
      systemObjectList = new SystemObject[systemVector.size()];
      systemVector.copyInto(systemObjectList);

      if (logger.isDebugEnabled())
         logger.debug("Synchronizing " + systemObjectList.length + " System Objects with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      return systemObjectList;
   }

   /**
    * Returns the profiles from a single data-manager query keyed by this host's system IID and
    * product IID, the include-nodes flag and a fixed string argument. Unlike the other builders,
    * it returns null instead of an empty array when the query fails.
    */
   private NetworkProfile[] getNetworkProfileList(PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes)
   {
      if (logger.isDebugEnabled())
         logger.debug("Building a list of Network Profiles to be synchronized with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());

      NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
      NetworkProfile[] networkProfileList = null;
      try
      {
         networkProfileList = networkProfileDM.getLocalNetworkList(new SystemIID(hostConfig.getSystemIID()), new ProductIID(hostConfig.getProductIID()), includeNodes, "RBTNETPT");
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving the Network Profile List for the System IID " + hostConfig.getSystemIID(), ex);
      }
      if (networkProfileList != null)
      {
         if (logger.isDebugEnabled())
            logger.debug("Synchronizing " + networkProfileList.length + " Network Profiles with the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      else
      {
         logger.debug("No Network Profiles were found on Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
      }
      return networkProfileList;
   }

   /**
    * Sends one SystemListSynchronizationCommand per connected primary node. Each command carries
    * that node's ID as its override source. Both the command source and the envelope destination
    * are localHostPeer's remote peer ID. Every send has its own try, so one failure does not stop
    * the remaining nodes.
    */
   private void sendSystemSynchronizeListCommand(HostPeer hostPeer)
   {
      Envelope commandEnv;
      SystemListSynchronizationCommand syncCommand;
      PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();
      for (int i = 0; i < peerList.length; i++)
      {
         commandEnv = new Envelope();
         try
         {
            if (logger.isDebugEnabled())
               logger.debug("Sending a System List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
            syncCommand = new SystemListSynchronizationCommand();
            syncCommand.setSource(hostPeer.getRemotePeerID());
            // The override source is the only field that differs between the commands sent in this
            // loop.
            syncCommand.setOverrideSource(peerList[i]);
            commandEnv.setPayload(syncCommand);
            commandEnv.setDestination(hostPeer.getRemotePeerID());
            commandEnv.setResponseToEnvelopeID(null);
            hostPeer.sendEnvelope(commandEnv);
         }
         catch (Exception ex)
         {
            logger.error("Error sending a System List Synchronization Command to " + commandEnv.getSource(), ex);
         }
      }
   }

   /**
    * Sets the persistent flag from an existence check and then saves. The flag is true when a
    * record with this system IID is found, and false when none exists or the check fails. Because
    * syncSystemList deletes the record just before calling this, the check normally finds nothing
    * unless that delete failed.
    */
   private void saveSystemObject(SystemObjectDM systemObjectDM, SystemObject systemObject)
   {
      try
      {
         systemObjectDM.get(new SystemIID(systemObject.getSystemIID()));
         systemObject.setPersistent(true);
      }
      catch (NoDataException ex)
      {
         // no data
         systemObject.setPersistent(false);
      }
      catch (Exception ex)
      {
         logger.error("Error checking if the System Object already exists...trying to save System Object anyway.");
         systemObject.setPersistent(false);
      }
      if (logger.isTraceEnabled())
      {
         logger.trace("Received System Alias Name: " + systemObject.getAliasName());
         logger.trace("Received System Name: " + systemObject.getName());
         logger.trace("Received System Description: " + systemObject.getDescription());
         logger.trace("Received System Operating System: " + systemObject.getOsName());
         logger.trace("Received System Address: " + systemObject.getAddress());
         logger.trace("Received Hardware Key: " + systemObject.getHardwareKey());
         logger.trace("Received System IID: " + systemObject.getSystemIID());
      }
      try
      {
         // A blank alias name is replaced by the system name before saving, so stored systems
         // always carry an alias.
         if (systemObject.getAliasName().isEmpty())
         {
            logger.trace("Changing Received System Alias Name because it was blank: " + systemObject.getName());
            systemObject.setAliasName(systemObject.getName());
         }
         // A save failure is logged with the system IID and swallowed, so the caller's loop
         // continues with the next system.
         systemObjectDM.save(systemObject);
      }
      catch (Exception ex)
      {
         logger.error("Error inserting System with SIID: !" + systemObject.getSystemIID() + "!", ex);
      }
   }

   /**
    * Same pattern as saveSystemObject, keyed by system IID and user name. Since syncProfileList
    * deletes once per system, a profile is found here only when the same system and user name was
    * already saved earlier in the loop, or when the delete failed.
    */
   private void saveNetworkProfile(NetworkProfileDM networkProfileDM, NetworkProfile networkProfile)
   {
      try
      {
         networkProfileDM.get(new SystemIID(networkProfile.getSystemIID()), networkProfile.getUserName());
         networkProfile.setPersistent(true);
      }
      catch (NoDataException ex)
      {
         // no data
         networkProfile.setPersistent(false);
      }
      catch (Exception ex)
      {
         logger.error("Error checking if the System Object already exists...trying to save System Object anyway.");
         networkProfile.setPersistent(false);
      }
      if (logger.isTraceEnabled())
      {
         logger.trace("Received Network Profile: " + networkProfile.getUserName());
         logger.trace("Received Network Profile System ID: " + networkProfile.getSystemIID());
      }
      try
      {
         networkProfileDM.save(networkProfile);
      }
      catch (Exception ex)
      {
         logger.error("Error inserting Network Profile: !" + networkProfile.getName() + "!", ex);
      }
   }

   /**
    * Replaces the local copies of received product instances, except those installed on a node
    * whose primary host is this host. The product-list in-sync flag brackets the loop, and
    * connected primary nodes are notified afterwards. Nothing happens for a null or empty list.
    */
   private void syncProductList(ProductInstance[] productList)
   {
      Node nodeProduct;
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing the Product Instance List with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      if ((productList != null) && (productList.length > 0))
      {
         if (logger.isDebugEnabled())
            logger.debug("Synchronizing " + productList.length + " Product Instances with the Remote Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
         ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
         HostConfig hostConfig = (HostConfig) localHostPeer.getConfig();
         localHostPeer.setProductListInSync(false);
         for (int i = 0; i < productList.length; i++)
         {
            ProductInstance productInstance = productList[i];
            boolean networkNode = false;
            try
            {
               // For example, a product whose node product IID is 12 is kept when node 12's
               // primary host PIID equals this host's product IID, say 3. If node 12 is missing or
               // the lookup fails, the product is replaced like any other.
               nodeProduct = nodeDM.get(new ProductIID(productInstance.getNodeProductIID()));
               if (nodeProduct.getPrimaryHostPIID() == hostConfig.getProductIID())
                  networkNode = true;
            }
            catch (Exception e)
            {
               // no-op
            }

            if (!networkNode)
            {
               try
               {
                  // Same delete-then-save pattern as for systems; a failed delete is only a debug
                  // message, and saveProduct still runs.
                  productInstanceDM.delete(productInstance);
               }
               catch (Exception ex)
               {
                  logger.debug("Error deleting Product.", ex);
               }
               saveProduct(productInstanceDM, productInstance);
            }
         }
         localHostPeer.setProductListInSync(true);
         sendProductSynchronizeListCommand(localHostPeer);
      }
      if (logger.isDebugEnabled())
         logger.debug("Product List Synchronization completed with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
   }

   /**
    * Same existence check and persistent flag as saveSystemObject, keyed by product IID; the trace
    * block lists every received field before the save.
    */
   private void saveProduct(ProductInstanceDM productInstanceDM, ProductInstance productInstance)
   {
      try
      {
         productInstanceDM.get(productInstance.getProductIID());
         productInstance.setPersistent(true);
      }
      catch (NoDataException ex)
      {
         // no data
         productInstance.setPersistent(false);
      }
      catch (Exception ex)
      {
         logger.error("Error checking if the Product already exists...trying to save Product anyway.");
         productInstance.setPersistent(false);
      }
      if (logger.isTraceEnabled())
      {
         logger.trace("Received Product Name: " + productInstance.getName());
         logger.trace("Received Product Description: " + productInstance.getDescription());
         logger.trace("Received Product Location: " + productInstance.getLocation());
         logger.trace("Received System IID: " + productInstance.getSystemIID());
         logger.trace("Received Product IID: " + productInstance.getProductIID());
         logger.trace("Received Node Product IID: " + productInstance.getNodeProductIID());
         logger.trace("Received Product Code: " + productInstance.getProductCode());
         logger.trace("Received Version: " + productInstance.getVersion());
         logger.trace("Received Escalate Attention Statuses: " + productInstance.getEscalateAttention());
         logger.trace("Received Escalate Warning Statuses: " + productInstance.getEscalateWarning());
         logger.trace("Received Escalate Informational Statuses: " + productInstance.getEscalateInformational());
      }
      try
      {
         productInstanceDM.save(productInstance);
      }
      catch (Exception ex)
      {
         logger.error("Error inserting Product with PIID: !" + productInstance.getProductIID() + "!", ex);
      }
   }

   /**
    * Same fan-out as sendSystemSynchronizeListCommand, one ProductListSynchronizationCommand per
    * connected primary node with that node as override source.
    */
   private void sendProductSynchronizeListCommand(HostPeer hostPeer)
   {
      Envelope commandEnv;
      ProductListSynchronizationCommand syncCommand;
      PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();
      for (int i = 0; i < peerList.length; i++)
      {
         commandEnv = new Envelope();
         try
         {
            if (logger.isDebugEnabled())
               logger.debug("Sending a Product List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
            syncCommand = new ProductListSynchronizationCommand();
            syncCommand.setSource(hostPeer.getRemotePeerID());
            syncCommand.setOverrideSource(peerList[i]);
            commandEnv.setPayload(syncCommand);
            commandEnv.setDestination(hostPeer.getRemotePeerID());
            commandEnv.setResponseToEnvelopeID(null);
            hostPeer.sendEnvelope(commandEnv);
         }
         catch (Exception ex)
         {
            logger.error("Error sending a Product List Synchronization Command to " + commandEnv.getSource(), ex);
         }
      }
   }

   /**
    * Stores the received host and node configurations as remote records linked to the given
    * visibility. A Host whose product IID equals this host's own is skipped. Other hosts get a
    * connected or connected-secure state from their useSecure setting, and nodes are set to
    * disconnected. Both kinds are deleted and then saved with the visibility's object ID, inside
    * the configuration in-sync bracket, followed by a command per connected primary node.
    */
   private void syncConfigurationList(NetworkProxy[] configurationList, HostVisibility hostVisibility)
   {
      PeerDescriptor remoteHostDescriptor = remoteHostID.getPeerDescriptor();
      HostConfig config;
      HostDM hostDM;
      NodeDM nodeDM;
      Host host;
      Node node;
      int hvOID;

      hostDM = NetworkMRHelper.getHostDM(getSuffix());
      nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
      if (logger.isDebugEnabled())
         logger.debug("Synchronizing the Configuration List with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
      if ((configurationList != null) && (configurationList.length > 0))
      {

         if (logger.isDebugEnabled())
            logger.debug("Received " + configurationList.length + " Configurations from the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         config = (HostConfig) localHostPeer.getConfig();
         // hvOID stays 0 when no visibility is passed, and the records saved in that case carry 0
         // as their visibility OID.
         hvOID = 0;

         if (hostVisibility != null)
         {
            hvOID = hostVisibility.getObjectIDInt();
         }
         else
         {
            logger.error("Error with Host Visibility record for the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
         }
         localHostPeer.setConfigurationListInSync(false);
         for (int i = 0; i < configurationList.length; i++)
         {
            if (configurationList[i] instanceof Host)
            {
               host = (Host) configurationList[i];
               if (host.getProductIID().getID() != config.getProductIID())
               {
                  if (host.getUseSecure())
                  {
                     host.setState(Host.STATE_CONNECTED_SECURE);
                  }
                  else
                  {
                     host.setState(Host.STATE_CONNECTED);
                  }
                  host.setType(Host.TYPE_REMOTE_HOST);
                  try
                  {
                     // saveConfiguration deletes the record again before saving, so a failure here
                     // only costs a debug message.
                     hostDM.delete(host);
                  }
                  catch (Exception ex)
                  {
                     logger.debug("Error deleting Host Configuration.", ex);
                  }
                  // This object ID links the host to the visibility; cleanupVisibleNodes selects
                  // nodes by comparing getHostVisibilityOID with the same value.
                  host.setHostVisibilityOID(hvOID);
                  saveConfiguration(hostDM, nodeDM, host);
               }
            }
            if (configurationList[i] instanceof Node)
            {
               node = (Node) configurationList[i];
               // Received nodes are stored as disconnected whatever state they had on the sender,
               // and no own-record check is made for nodes as there is for hosts.
               node.setState(Node.STATE_DISCONNECTED);
               node.setType(Node.TYPE_REMOTE);
               try
               {
                  nodeDM.delete(node);
               }
               catch (Exception ex)
               {
                  logger.debug("Error deleting Node Configuration.", ex);
               }
               node.setHostVisibilityOID(hvOID);
               saveConfiguration(hostDM, nodeDM, node);
            }
         }
         localHostPeer.setConfigurationListInSync(true);
         sendConfigurationSynchronizeListCommand(localHostPeer);
      }
      if (logger.isDebugEnabled())
         logger.debug("Configuration List Synchronization completed with the Host " + remoteHostDescriptor.getComputerName() + ":" + remoteHostDescriptor.getPort());
   }

   /**
    * Same fan-out as the other synchronization senders, carrying a
    * NetworkProfileListSynchronizationCommand.
    */
   private void sendNetworkProfileSynchronizeListCommand(HostPeer hostPeer)
   {
      Envelope commandEnv;
      NetworkProfileListSynchronizationCommand syncCommand;
      PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();
      for (int i = 0; i < peerList.length; i++)
      {
         commandEnv = new Envelope();
         try
         {
            if (logger.isDebugEnabled())
               logger.debug("Sending a Network Profile Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
            syncCommand = new NetworkProfileListSynchronizationCommand();
            syncCommand.setSource(hostPeer.getRemotePeerID());
            syncCommand.setOverrideSource(peerList[i]);
            commandEnv.setPayload(syncCommand);
            commandEnv.setDestination(hostPeer.getRemotePeerID());
            commandEnv.setResponseToEnvelopeID(null);
            hostPeer.sendEnvelope(commandEnv);
         }
         catch (Exception ex)
         {
            logger.error("Error sending a Network Profile List Synchronization Command to " + commandEnv.getSource(), ex);
         }
      }
   }

   /**
    * Deletes stored nodes tied to this visibility that the sender no longer reports. A node is
    * tied when its host visibility OID equals the visibility's object ID. Nodes are keyed by
    * product IID, so matching relies on that type's equals and hashCode. When the sender excluded
    * nodes, every tied node is deleted through deleteNode.
    */
   private void cleanupVisibleNodes(HostVisibility hostVisibility, boolean receivedIncludeNodes, NetworkProxy[] configurationList)
   {
      NodeDM nodeDM;
      nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
      if (logger.isDebugEnabled())
         logger.debug("Starting Visible Node cleanup for Host Visibility OID " + hostVisibility.getObjectIDInt());
      if (logger.isDebugEnabled())
         logger.debug("Retrieving a list of Visible Nodes for Host Visibility OID " + hostVisibility.getObjectIDInt());
      if (!receivedIncludeNodes)
      {
         if (logger.isDebugEnabled())
            logger.debug("Node Visibility was removed for Host Visibility OID " + hostVisibility.getObjectIDInt() + "...all Visible Nodes will be deleted!");
         HashMap visibleNodes = new HashMap();
         try
         {
            // A listing failure is logged at debug level and leaves the map empty, so nothing is
            // deleted in that case.
            Node[] nodes = nodeDM.getList(true, true);
            for (int i = 0; i < nodes.length; i++)
            {
               if (nodes[i].getHostVisibilityOID() == hostVisibility.getObjectIDInt())
               {
                  visibleNodes.put(nodes[i].getProductIID(), nodes[i]);
               }
            }
         }
         catch (Exception ex)
         {
            logger.debug("Error retrieving a list of Visible Nodes for Host Visibility OID " + hostVisibility.getObjectIDInt(), ex);
         }
         if (logger.isDebugEnabled())
            logger.debug("Found " + visibleNodes.size() + " Visible Nodes for Host Visibility OID " + hostVisibility.getObjectIDInt());
         if (visibleNodes.size() > 0)
         {
            Iterator iter = visibleNodes.values().iterator();
            while (iter.hasNext())
            {
               Node visibleNode = (Node) iter.next();
               deleteNode(visibleNode);
            }
         }
      }
      else
      {
         // Example for this branch: with tied nodes N1, N2 and N3 and received nodes N1 and N3,
         // only N2 is deleted.
         HashMap receivedNodes = new HashMap();
         HashMap visibleNodes = new HashMap();
         if (configurationList != null && configurationList.length > 0)
         {
            for (int i = 0; i < configurationList.length; i++)
            {
               if (configurationList[i] instanceof Node)
               {
                  Node receivedNode = (Node) configurationList[i];
                  receivedNodes.put(receivedNode.getProductIID(), receivedNode);
               }
            }
         }
         try
         {
            Node[] nodes = nodeDM.getList(true, true);
            for (int i = 0; i < nodes.length; i++)
            {
               if (nodes[i].getHostVisibilityOID() == hostVisibility.getObjectIDInt())
               {
                  visibleNodes.put(nodes[i].getProductIID(), nodes[i]);
               }
            }
         }
         catch (Exception ex)
         {
            logger.debug("Error retrieving a list of Visible Nodes for Host Visibility OID " + hostVisibility.getObjectIDInt(), ex);
         }
         if (visibleNodes.size() > 0)
         {
            Iterator iter = visibleNodes.values().iterator();
            while (iter.hasNext())
            {
               Node visibleNode = (Node) iter.next();
               // When the sender includes nodes but its configuration list holds no Node entries,
               // receivedNodes is empty and no tied node is deleted.
               if (receivedNodes.size() > 0)
               {
                  if (!receivedNodes.containsKey(visibleNode.getProductIID()))
                  {
                     deleteNode(visibleNode);
                  }
               }
            }
         }
      }
   }

   /**
    * Deletes one node along with its product instances. It also deletes the node's system object
    * and network profiles when nothing else uses that system. The system is kept when any host
    * shares the node's system IID, when another node resides on it, or when either of these checks
    * fails.
    */
   private void deleteNode(Node node)
   {
      boolean deleteSystem = true;
      NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
      try
      {
         HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
         Host[] hostList = hostDM.getList(true);
         if ((hostList != null) && (hostList.length > 0))
         {
            for (int i = 0; i < hostList.length; i++)
            {
               if (hostList[i].getSystemIID() == node.getSystemIID())
               {
                  deleteSystem = false;
                  break;
               }
            }
         }
      }
      catch (Exception ex)
      {
         logger.error("Error retrieving a list of Hosts", ex);
         // A failed host listing keeps the system, so an error can only leave extra records
         // behind, never remove a system that is still in use.
         deleteSystem = false;
      }
      if (deleteSystem)
      {
         try
         {
            Node[] nodeList;
            // The node is still stored at this point, so the list includes it, and a length above
            // 1 means at least one other node. For example, with nodes N1 and N2 on system S,
            // deleting N1 finds two and keeps S.
            nodeList = nodeDM.getListBySystem(new SystemIID(node.getSystemIID()));
            if ((nodeList != null) && (nodeList.length > 1))
               deleteSystem = false; // other Nodes still reside on the same system
         }
         catch (Exception ex)
         {
            logger.error("Error retrieving a list of Nodes with SystemIID " + node.getSystemIID(), ex);
            deleteSystem = false;
         }
      }
      if (logger.isDebugEnabled())
         logger.debug("Deleting the Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt());

      try
      {
         // The node record is deleted whatever the system checks decided. Each delete below has
         // its own try, so one failure does not skip the rest.
         nodeDM.delete(node);
      }
      catch (Exception ex)
      {
         logger.error("Error deleting Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt(), ex);
      }

      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      if (logger.isDebugEnabled())
         logger.debug("Deleting Product Instances for Node with ProductIID " + node.getProductIIDInt());
      try
      {
         productInstanceDM.deleteByNodeProductIID(node.getProductIID(), true);
      }
      catch (Exception ex)
      {
         logger.error("Error deleting Product Instances for Node with ProductIID " + node.getProductIIDInt());
      }

      if (deleteSystem)
      {
         SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
         NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
         if (logger.isDebugEnabled())
            logger.debug("Deleting Network Profiles with SystemIID " + node.getSystemIID());
         try
         {
            // Profiles are deleted by system IID before the system object itself, and only in the
            // same case that removes the system.
            networkProfileDM.deleteBySystem(new SystemIID(node.getSystemIID()));
         }
         catch (Exception ex)
         {
            logger.error("Error deleting Network Profiles with SystemIID " + node.getSystemIID());
         }
         if (logger.isDebugEnabled())
            logger.debug("Deleting System Object with SystemIID " + node.getSystemIID());
         try
         {
            systemObjectDM.deleteBySystemID(node.getSystemIID());
         }
         catch (Exception ex)
         {
            logger.error("Error deleting System Object with SystemIID " + node.getSystemIID());
         }

      }
   }

   /**
    * Writes a Host or a Node by deleting it and then saving it with persistent set false, the same
    * flag the other save helpers set when no stored record exists. For both types, a blank alias
    * is replaced by the name, and a null or empty ASP group name by Node.ASP_SYSBASE. Objects of
    * any other type are ignored.
    */
   private void saveConfiguration(HostDM hostDM, NodeDM nodeDM, Object configuration)
   {
      Host host;
      Node node;
      if (configuration instanceof Host)
      {
         host = (Host) configuration;
         if (logger.isTraceEnabled())
         {
            logger.trace("Received Description: " + host.getDescription());
            logger.trace("Received Name: " + host.getName());
            logger.trace("Received Alias Name: " + host.getAliasName());
            logger.trace("Received Notification Port: " + host.getNotifyPort());
            logger.trace("Received Listening Port: " + host.getPort());
            logger.trace("Received Product IID: " + host.getProductIID());
            logger.trace("Received System IID: " + host.getSystemIID());
            logger.trace("Received Time Zone: " + host.getTimeZone());
            logger.trace("Received Type: " + host.getType());
            logger.trace("Received ASP Group Name: " + host.getASPGroupName());

         }
         try
         {
            // A delete failure is expected for a host not yet stored and is only logged at debug
            // level before the save is attempted.
            hostDM.delete(host);
         }
         catch (Exception ex)
         {
            logger.debug("Host " + host.getAliasName() + " could not be deleted.  Host may be new.");
         }
         try
         {
            host.setPersistent(false);
            if (host.getAliasName().isEmpty())
            {
               logger.trace("Changing Remote Host Received System Alias Name because it was blank: " + host.getName());
               host.setAliasName(host.getName());
            }
            // The null check through Equal.isEqual comes first, so isEmpty is called only on a
            // non-null group name.
            if (Equal.isEqual(host.getASPGroupName(), null) || host.getASPGroupName().isEmpty())
            {
               logger.trace("Changing Remote Host Received ASP Group Name because it was blank: " + Node.ASP_SYSBASE);
               host.setASPGroupName(Node.ASP_SYSBASE);
            }
            hostDM.save(host);
         }
         catch (Exception ex)
         {
            logger.error("Error inserting Host with PIID: !" + host.getSystemIID() + "!", ex);
         }
      }
      if (configuration instanceof Node)
      {
         node = (Node) configuration;
         if (logger.isTraceEnabled())
         {
            logger.trace("Received Description: " + node.getDescription());
            logger.trace("Received Name: " + node.getName());
            logger.trace("Received Alias Name: " + node.getAliasName());
            logger.trace("Received Notification Port: " + node.getNotifyPort());
            logger.trace("Received Listening Port: " + node.getPort());
            logger.trace("Received Product IID: " + node.getProductIID());
            logger.trace("Received System IID: " + node.getSystemIID());
            logger.trace("Received Time Zone: " + node.getTimeZone());
            logger.trace("Received Primary Host Product IID: " + node.getPrimaryHostPIID());
            logger.trace("Received Primary Host Address: " + node.getPrimaryHostAddress());
            logger.trace("Received Primary Host Port: " + node.getPrimaryHostPort());
            logger.trace("Received Alternate Host Product IID: " + node.getAlternateHostPIID());
            logger.trace("Received Alternate Host Address: " + node.getAlternateHostAddress());
            logger.trace("Received Alternate Host Port: " + node.getAlternateHostPort());
            logger.trace("Received Type: " + node.getType());
            logger.trace("Received ASP Group Name: " + node.getASPGroupName());
         }
         // For nodes the defaults are applied in the same try as the delete, before it runs.
         try
         {
            if (node.getAliasName().isEmpty())
            {
               logger.trace("Changing Remote Node Received System Alias Name because it was blank: " + node.getName());
               node.setAliasName(node.getName());
            }
            if (Equal.isEqual(node.getASPGroupName(), null) || node.getASPGroupName().isEmpty())
            {
               logger.trace("Changing Remote Node Received ASP Group Name because it was blank: " + Node.ASP_SYSBASE);
               node.setASPGroupName(Node.ASP_SYSBASE);
            }
            nodeDM.delete(node);
         }
         catch (Exception ex)
         {
            logger.debug("Node " + node.getAliasName() + " could not be deleted.  Node may be new.");
         }
         try
         {
            // The flag is cleared after the delete, so the save below treats the node as not yet
            // stored.
            node.setPersistent(false);
            nodeDM.save(node);
         }
         catch (Exception ex)
         {
            logger.error("Error inserting Node with PIID: !" + node.getSystemIID() + "!", ex);
         }
      }
   }

   /**
    * Same fan-out as the other synchronization senders, carrying a
    * ConfigurationListSynchronizationCommand.
    */
   private void sendConfigurationSynchronizeListCommand(HostPeer hostPeer)
   {

      Envelope commandEnv;
      ConfigurationListSynchronizationCommand syncCommand;
      PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();
      for (int i = 0; i < peerList.length; i++)
      {
         commandEnv = new Envelope();
         try
         {
            if (logger.isDebugEnabled())
               logger.debug("Sending a Configuration List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
            syncCommand = new ConfigurationListSynchronizationCommand();
            syncCommand.setSource(hostPeer.getRemotePeerID());
            syncCommand.setOverrideSource(peerList[i]);
            commandEnv.setPayload(syncCommand);
            commandEnv.setDestination(hostPeer.getRemotePeerID());
            commandEnv.setResponseToEnvelopeID(null);
            hostPeer.sendEnvelope(commandEnv);
         }
         catch (Exception ex)
         {
            logger.error("Error sending a System List Synchronization Command to " + commandEnv.getSource(), ex);
         }
      }
   }

   /**
    * Returns true only when the received system's IID is already used locally by what looks like a
    * different system. No local record gives false, and equal hardware keys, ignoring case, give
    * false. A key equal to *CONFIGURE on either side also gives false, and other differing keys
    * give true. A DataException other than the no-data case gives true, while any other error
    * gives false.
    */
   private boolean checkSystemExistance(SystemObject systemObject)
   {
      /*
       * This method will check if an existing System Instance ID is already defined on
       * this system It will also do some checks based on hardware key to see if the
       * object being checked is for the same system or not
       */
      logger.debug("Checking if System Instance ID " + systemObject.getSystemIID() + " exists");
      SystemObject existingSystem;
      SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
      try
      {
         existingSystem = systemObjectDM.get(new SystemIID(systemObject.getSystemIID()));
         // If we are here there is an existing system with this ID
         // So the next step is to determine if the remote system is the unique to this system or not
         logger.debug("System Instance ID " + systemObject.getSystemIID() + " already exists...doing further analysis.");
         if (systemObject.getHardwareKey().equalsIgnoreCase(existingSystem.getHardwareKey()))
         {
            logger.debug("Existing System Instance ID " + systemObject.getSystemIID() + " appears to be for the same system.");
            return false;
         }
         else
         {
            // For example, a received key K1 against a stored *CONFIGURE is treated as the same
            // system and returns false, while K1 against K2 returns true.
            if (systemObject.getHardwareKey().equalsIgnoreCase("*CONFIGURE") || existingSystem.getHardwareKey().equalsIgnoreCase("*CONFIGURE"))
            {
               logger.debug("Existing System Instance ID " + systemObject.getSystemIID() + " appears to be for the same system.");
               return false;
            }
            else
            {
               logger.debug("Existing System Instance ID " + systemObject.getSystemIID() + " appears to be for a different system.");
               return true;
            }
         }
      }
      catch (NoDataException ex)
      {
         logger.debug("System Instance ID " + systemObject.getSystemIID() + " does not exist.");
         return false;
      }
      catch (DataException ex)
      {
         logger.debug("System Instance ID " + systemObject.getSystemIID() + " already exists.");
         return true;
      }
      catch (Exception ex)
      {
         logger.warn("An error occured while checking System Instance ID existance.", ex);
         return false;
      }
   }

   /**
    * Returns true only when the received product's IID is already used locally by a different
    * product. The stored product counts as the same one when the system IID matches and both
    * location and product code match, ignoring case. For example, the same IID and system with
    * location L1 against L2 returns true. A DataException other than no-data returns true, and any
    * other error returns false.
    */
   private boolean checkProductExistance(ProductInstance productInstance)
   {
      /*
       * This method will check if an existing Product Instance ID is already defined on
       * this system
       */
      logger.debug("Checking if Product " + productInstance.getName() + " with Product Instance ID " + productInstance.getProductIID() + " with System ID " + productInstance.getSystemIID() + " and Location " + productInstance.getLocation() + " exists.");
      ProductInstance existingProduct;
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      try
      {
         existingProduct = productInstanceDM.get(productInstance.getProductIID());
         // If we are here there is an existing product with this ID
         // So the next step is to determine if the remote product is the same as the existing one or not
         logger.debug("Product Instance ID " + productInstance.getProductIID() + " already exists...doing further analysis.");
         if ((productInstance.getSystemIID() == existingProduct.getSystemIID()) && (productInstance.getLocation().equalsIgnoreCase(existingProduct.getLocation())) && (productInstance.getProductCode().equalsIgnoreCase(existingProduct.getProductCode())))
         {
            logger.debug("Existing Product Instance ID " + existingProduct.getProductIID() + " appears to be for the same Product as for Product Instance ID " + productInstance.getProductIID());
            return false;
         }
         else
         {
            logger.debug("Existing Product Instance ID " + productInstance.getProductIID() + " appears to be for a different product.");
            logger.trace("Product Instance ID  = " + productInstance.getProductIID());
            logger.trace("Product System ID    = " + productInstance.getSystemIID());
            logger.trace("Product Name         = " + productInstance.getName());
            logger.trace("Product Location     = " + productInstance.getLocation());
            logger.trace("Product Product Code = " + productInstance.getProductCode());
            logger.trace("Existing Product found: ");
            logger.trace("Existing Instance ID  = " + existingProduct.getProductIID());
            logger.trace("Existing System ID    = " + existingProduct.getSystemIID());
            logger.trace("Existing Name         = " + existingProduct.getName());
            logger.trace("Existing Location     = " + existingProduct.getLocation());
            logger.trace("Existing Product Code = " + existingProduct.getProductCode());
            return true;
         }

      }
      catch (NoDataException ex)
      {
         logger.debug("Product " + productInstance.getName() + " with Product Instance ID " + productInstance.getProductIID() + " does not exist.");
         return false;
      }
      catch (DataException ex)
      {
         logger.debug("Product " + productInstance.getName() + " with Product Instance ID " + productInstance.getProductIID() + " already exists.");
         return true;
      }
      catch (Exception ex)
      {
         logger.warn("An error occured while checking Product Instance ID existance.", ex);
         return false;
      }
   }

   /**
    * Sends a ProductReRegistrationCommand, carrying the product and the host to ignore, to
    * localHostPeer's remote peer. It blocks for up to the configuration's command response wait,
    * and a null reply means a timeout. A reply of the expected type is handled by a new
    * ProductReRegistrationProcessor with this processor's suffix, on the current thread.
    */
   private void reRegisterProduct(HostPeer hostPeer, ProductInstance productInstance, PeerID ignoreHost)
   {

      HostConfig config = (HostConfig) hostPeer.getConfig();
      Envelope env = new Envelope();
      CommandResponse response = null;
      Envelope responseEnv = null;

      try
      {
         if (logger.isDebugEnabled())
            logger.debug("Sending a Product Re-Registration Request to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
         ProductReRegistrationCommand cmd = new ProductReRegistrationCommand();
         cmd.setSource(hostPeer.getRemotePeerID());
         cmd.setProductInstance(productInstance);
         cmd.setIgnoreHost(ignoreHost);

         // Send the command
         env.setDestination(hostPeer.getRemotePeerID());
         env.setPayload(cmd);
         responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());
         if (responseEnv != null)
            response = (CommandResponse) responseEnv.getPayload();
         else
         {
            logger.error("A timeout occurred while waiting for a Product Re-Registration Response!");
            logger.info("This timeout can be avoided by one of the following methods:");
            logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
         }
      }
      catch (Exception ex)
      {
         logger.error("Error sending a Product Re-Registration Command to the Host.", ex);
      }
      // A timeout or a send error leaves response null, so it also ends in the invalid-response
      // log below.
      if ((response != null) && (response instanceof ProductReRegistrationResponse))
      {
         ProductReRegistrationProcessor processor = new ProductReRegistrationProcessor();
         processor.setSuffix(getSuffix());
         processor.processResponse(hostPeer, responseEnv, (ProductReRegistrationResponse) response);
      }
      else
      {
         logger.error("Response received from the Host is not a valid Product Re-Registration Response.");
      }

   }

   /**
    * Same request, wait and reply handling as reRegisterProduct, for a system object through
    * SystemReRegistrationCommand and SystemReRegistrationProcessor.
    */
   private void reRegisterSystem(HostPeer hostPeer, SystemObject systemObject, PeerID ignoreHost)
   {

      Envelope env = new Envelope();
      CommandResponse response = null;
      Envelope responseEnv = null;
      HostConfig config = (HostConfig) hostPeer.getConfig();
      try
      {
         if (logger.isDebugEnabled())
            logger.debug("Sending a System Re-Registration Request to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
         SystemReRegistrationCommand cmd = new SystemReRegistrationCommand();
         cmd.setSource(hostPeer.getRemotePeerID());
         cmd.setSystemObject(systemObject);
         cmd.setIgnoreHost(ignoreHost);

         // Send the command
         env.setDestination(hostPeer.getRemotePeerID());
         env.setPayload(cmd);
         responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());
         if (responseEnv != null)
            response = (CommandResponse) responseEnv.getPayload();
         else
         {
            logger.error("A timeout occurred while waiting for a System Re-Registration Response!");
            logger.info("This timeout can be avoided by one of the following methods:");
            logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
         }
      }
      catch (Exception ex)
      {
         logger.error("Error sending a System Re-Registration Command to the Host.", ex);
      }
      if ((response != null) && (response instanceof SystemReRegistrationResponse))
      {
         SystemReRegistrationProcessor processor = new SystemReRegistrationProcessor();
         processor.setSuffix(getSuffix());
         processor.processResponse(hostPeer, responseEnv, (SystemReRegistrationResponse) response);
      }
      else
      {
         logger.error("Response received from the Host is not a valid System Re-Registration Response.");
      }

   }

   /**
    * Routes the two handled types to their typed handlers and returns right after either one. Any
    * other Processable is rejected with EnvelopeProcessingException.
    */
   @SuppressWarnings("unused")
   public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException
   {
      if(object instanceof HostConnectedCommand)
      {
         processCommand(networkPeer, envelope, (HostConnectedCommand)object);
         return;
      }
      if(object instanceof HostConnectedResponse)
      {
         processResponse(networkPeer, envelope, (HostConnectedResponse)object);
         return;
      }
      throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
   }
}
