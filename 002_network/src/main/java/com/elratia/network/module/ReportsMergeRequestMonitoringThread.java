/*
 * Runs as a background thread that sits idle until woken, then forwards pending Reports Merge
 * Requests toward the Host. When woken, a Host whose same-system Node is connected and licensed
 * for Network.PACKETS passes the work to that Node's monitor through a remote proxy. Otherwise, a
 * connected and licensed peer reads the requests from the "REPORTS.MergeRequest" manager and sends
 * them all in one ReportsMergeCommand, then waits for the reply. wakeup() and shutdown() are
 * called from other threads and talk to run() through wakeupPending and shuttingDown. The wakeup
 * flag is guarded by lockObject.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.license.Permissions;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.reports.ReportsMergeRequestDM;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.reports.ReportsMergeCommand;
import com.elratia.common.tl.reports.ReportsMergeResponse;
import com.elratia.network.core.dm.ReportsMergeRequestMonitorAM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread which, each time it is woken up, retrieves pending Reports Merge Requests and
 * forwards those requests to the Host.
 */
public class ReportsMergeRequestMonitoringThread extends AbstractManager implements ReportsMergeRequestMonitorAM, Runnable
{
   private static Logger logger = LogManager.getLogger(ReportsMergeRequestMonitoringThread.class);

   /**
    * Timeout passed to sendEnvelopeAndWait. It comes from the Node's ReplicationResponseWait or
    * the Host's CommandResponseWait, depending on the peer type.
    */
   private int responseWaitTime;

   private HeavyweightPeer peer;

   /**
    * Monitor used for wait/notifyAll, and the lock under which wakeupPending is set and cleared.
    */
   private Object lockObject;

   /**
    * Set only by shutdown(). It is tested by the outer loop and by the inner wait loop, so a
    * shutdown sent during a wait ends the thread after that wait returns.
    */
   private boolean shuttingDown;

   /**
    * False only until the first loop pass. That pass does no work and goes straight to waiting, so
    * nothing is loaded until the first wakeup.
    */
   private boolean goodToGo;
   /**
    * Remembers a wakeup that arrives while the thread is busy, so it is not lost. Several such
    * wakeups collapse into one further pass.
    */
   private boolean wakeupPending;

   public ReportsMergeRequestMonitoringThread(HeavyweightPeer peer, String suffix)
   {
      // The proxy built in notifySameSystemNode addresses a remote monitor by this same
      // "NETWORK.ReportsMergeRequestMonitorAM" prefix.
      this.setName("NETWORK.ReportsMergeRequestMonitorAM", suffix);

      lockObject = new Object();
      this.peer = peer;

      // Any peer that is not a NodePeer is treated as a Host, so its config must be a HostConfig
      // or the cast fails.
      if (peer instanceof NodePeer) {
         NodeConfig nodeConfig = (NodeConfig)peer.getConfig();
         this.responseWaitTime = nodeConfig.getReplicationResponseWait();
      }
      else {
         HostConfig hostConfig = (HostConfig)peer.getConfig();
         this.responseWaitTime = hostConfig.getCommandResponseWait();
      }
   }

   public void run()
   {

      try {
         boolean keepRunning = true;
         Thread currentThread = Thread.currentThread();
         currentThread.setName("Reports Merge Request Monitoring Thread");
         // Priority 3 is below Thread.NORM_PRIORITY (5), so this polling yields to normal-priority
         // work.
         currentThread.setPriority(3);
         logger.debug("Starting Reports Merge Request Monitoring Thread...");
   
         // keepRunning is never cleared, so the loop ends only through shuttingDown or an escaping
         // Throwable.
         while (keepRunning && !shuttingDown) {
   
            if (!goodToGo) {
               goodToGo = true;
               logger.debug("Reports Merge Request Monitoring Thread is initialized.");
            }
            else {
               logger.debug("Reports Merge Request Monitoring Thread waking up.");

               boolean isConnected = false;

               // A Host not licensed for Network.PACKETS leaves isConnected false, so it does
               // nothing on this pass.
               if (peer instanceof HostPeer) {
                  // Check if there is a Node on the same System as the Host. If there is,
                  // tell that Node we're about to wakeup, do nothing and let the Node wakeup.
                  HostPeer hostPeer = (HostPeer) peer;
                  if (hostPeer.getHostPermissions().isAllowed("Network.PACKETS")) {
                     // Host is licensed for Packets
                     PeerID nodePeerID = getSameSystemNode(hostPeer);
                     // Delegating here means the Host never loads requests itself while a licensed
                     // Node shares its hardware.
                     if (nodePeerID != null) {
                        // There is a Node on the same System as the Host which is
                        // connected and licensed for Packets. Tell that Node to wakeup.
                        if (logger.isDebugEnabled()) {
                           logger.debug("A wakeup of the Reports Merge Request Monitoring Thread was requested, "+
                                 "however this request will be handled by the Host's Node.");
                        }
                        isConnected = false;
                        notifySameSystemNode(hostPeer, nodePeerID);
                     }
                     else {
                        isConnected = true;
                     }
                  }
               }
               else {
                  NodePeer nodePeer = (NodePeer) peer;
                  // All three conditions must hold. If the Node lacks the license or is not on the
                  // primary Host, it skips loading and waits for the next wakeup.
                  if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost() &&
                        nodePeer.getPermissions().isAllowed("Network.PACKETS")) {
                     isConnected = true;
                  }
                  else {
                     isConnected = false;
                  }   
               }

               if (isConnected) {
                  try {
                     loadMergeRequests();
                  }
                  catch (ResourceUnavailableException ex) {
                     logger.error("Error loading Reports Merge Requests.", ex);
                  }
               }
   
            }
   
            // wait(0) blocks until notified with no timeout. A wakeup sent while the thread is
            // busy is kept, so the wait returns at once.
            if (!shuttingDown) {
               // Keep monitoring...
               try {
                  // The while loop re-checks the flags after each return from wait. This covers
                  // spurious returns and a wakeup or shutdown that happened before wait was
                  // entered.
                  synchronized (lockObject) {
                     while (!wakeupPending && !shuttingDown) {
                        lockObject.wait(0);
                     }
                     // Cleared under the lock, so a wakeup that arrives after this point is
                     // recorded and causes another pass.
                     wakeupPending = false;
                  }
               }
               catch (Exception ex) {
                  // An interrupted wait is only logged. The outer loop keeps running unless
                  // shuttingDown is set.
                  logger.error("Error sleeping...", ex);
               }
               logger.debug("Reports Merge Request Monitoring Thread wakeup requested.");
            }
         }
   
         logger.warn("Stopping Reports Merge Request Monitoring!");

      } catch (Throwable t) {
         // Any Throwable, including errors, ends the thread here after being logged, and nothing
         // restarts it.
         logger.error("Reports Merge Request Monitoring Thread has ended unexpectedly.", t);
      }
   
   }

   /**
    * Callable locally or through the remote proxy used by notifySameSystemNode. Setting the flag
    * before notifyAll ensures the wait loop returns even if run() is not waiting yet.
    */
   public void wakeup()
   {
      synchronized (lockObject) {
         try {
            wakeupPending = true;
            lockObject.notifyAll();
         }
         catch (Exception ex) {
            logger.error("Error waking-up Reports Merge Request Monitoring Thread.", ex);
         }
      }
   }

   public void shutdown()
   {
      // The flag is set before wakeup() so that, when the wait loop returns, both loops see it and
      // stop.
      shuttingDown = true;
      wakeup();
   }

   /**
    * Every Exception is caught and logged inside, so in practice the declared
    * ResourceUnavailableException does not reach run().
    */
   public void loadMergeRequests() throws ResourceUnavailableException
   {      
      logger.debug("Looking for Reports Merge Requests...");
      
      try {
         ReportsMergeRequestDM mergeManager = (ReportsMergeRequestDM)ManagerRegistry.getManager("REPORTS.MergeRequest");
         DataReplicationRequest[] requestList = mergeManager.getMergeRequests();

         // A null or empty list sends nothing.
         if (requestList != null && requestList.length > 0) {
            logger.debug("Found " +requestList.length+ " new Reports Merge Requests.");
            sendMergeCommand(requestList);
         }
         else {
            logger.debug("No new Reports Merge Requests were found.");
         }
      }
      catch (Exception ex) {
         logger.error("Error loading Reports Merge Requests.", ex);
      }
   }

   /**
    * Returns the first connected primary Node whose hardware key matches the Host's, ignoring
    * case, and whose permissions allow Network.PACKETS. It returns null otherwise. For example, if
    * the Host key is "abc1" and the Nodes' keys are null, "ABC1" unlicensed and "abc1" licensed,
    * the third Node is returned.
    */
   private PeerID getSameSystemNode(HostPeer hostPeer)
   {
      // Determine if there is a Node on the same System as the Host. If there is,
      // check that Node's Permissions to make sure it is licensed for Packets.
      PeerID sameSystemNode = null;

      // Check if there is a Node on the Host's System.
      String hostHardwareKey = hostPeer.getRemotePeerID().getHardwareKey();
      // Without the Host's key no Node can be matched, so null is returned and the caller loads
      // the requests itself.
      if (hostHardwareKey == null) {
         // Can't verify if there is a Node on the same System as the Host,
         // means we are unable to get the Host's Hardware Key.
         logger.error("Error retrieving Hardware Key for Host with Remote Peer ID "+hostPeer.getRemotePeerID());
         return sameSystemNode;
      }
      
      PeerID[] connectedNodes = hostPeer.getConnectedPrimaryNodes();
      if (connectedNodes != null && connectedNodes.length > 0) {
         for (int i=0; i < connectedNodes.length; i++) {
            if (logger.isTraceEnabled()) {
               logger.trace("Comparing Host's Hardware Key "+hostHardwareKey+" to the connected Node's Hardware Key "+connectedNodes[i].getHardwareKey());
            }
            // Nodes with a null key are skipped. A matching but unlicensed Node does not stop the
            // search, so a later match can still be chosen.
            if ( connectedNodes[i].getHardwareKey() != null &&
                  hostHardwareKey.equalsIgnoreCase(connectedNodes[i].getHardwareKey()) ) {
               // We have a Node on the Host's System
               if (logger.isTraceEnabled()) {
                  logger.trace("Host's Node is connected as a Primary Node.");
               }
               // Now check if the Host's Node is licensed for Packets.
               Permissions nodePermissions = hostPeer.getNodePermissions(connectedNodes[i]);
               if (nodePermissions != null && nodePermissions.isAllowed("Network.PACKETS")) {
                  // The Node on the Host is licensed for Packets.
                  sameSystemNode = connectedNodes[i];
                  break;
               }
               else {
                  if (logger.isTraceEnabled()) {
                     logger.trace("Host's Node is connected as a Primary Node...however, "+
                           "it is not licensed for Packets");
                  }
               }
            }
         }
      }

      return sameSystemNode;

   }
   
   /**
    * Failures are only logged. A proxy that cannot be built or a wakeup that fails leaves the
    * requests unloaded on this pass.
    */
   private void notifySameSystemNode(HostPeer hostPeer, PeerID nodePeerID)
   {
      ReportsMergeRequestMonitorAM nodesMergeMonitor = null;
      try {
         // Addresses the Node's monitor by the shared name prefix plus the Node's instance
         // identifier.
         nodesMergeMonitor = (ReportsMergeRequestMonitorAM)TLManagerFactory.createProxy(ReportsMergeRequestMonitorAM.class, 
               hostPeer, nodePeerID, "NETWORK.ReportsMergeRequestMonitorAM."+nodePeerID.getInstanceIdentifier());
      }
      catch (Exception ex) {
         logger.error("Error contacting the Node's Reports Merge Request Monitor", ex);
      }
      if (nodesMergeMonitor != null) {
         try {
            nodesMergeMonitor.wakeup();
         }
         catch (Exception ex) {
            logger.error("Error waking-up the Node's Reports Merge Request Monitor", ex);
         }
   
      }
      else {
         logger.error("Unable to contact the Node's Reports Merge Request Monitor");
      }
   }

   private void sendMergeCommand(DataReplicationRequest[] requestList)
   {
      // Repeats the caller's null/empty check, so no command or envelope is built for zero
      // requests.
      if (requestList == null || requestList.length == 0) {
         return;
      }

      // These messages are built only when trace logging is on, although they are written at debug
      // level.
      if (logger.isTraceEnabled()) {
         if (peer instanceof HostPeer) {
            HostPeer hostPeer = (HostPeer) peer;
            logger.debug("Sending "+requestList.length+" Reports Merge Request(s) to current Host: "+
                  hostPeer.getLocalPeerDescriptor().findName()+":"+
                  hostPeer.getLocalPeerDescriptor().getPort()+". ");
         }
         if (peer instanceof NodePeer) {
            NodePeer nodePeer = (NodePeer) peer;
            logger.debug("Sending "+requestList.length+" Reports Merge Request(s) to current Host: "+
                  nodePeer.getCurrentHost().findName()+":"+
                  nodePeer.getCurrentHost().getPort()+". ");
         }
      }

      ReportsMergeCommand cmd = new ReportsMergeCommand();
      // The command's source is the peer's remote peer ID.
      cmd.setSource(peer.getRemotePeerID());
      cmd.setDataReplicationRequests(requestList);

      Envelope env = new Envelope();
      if (peer instanceof HostPeer) {
         // Always send to the Host.
         env.setDestination(peer.getRemotePeerID());
      }
      if (peer instanceof NodePeer) {
         // Always send to the current Host.
         NodePeer nodePeer = (NodePeer)peer;
         // A Node cut off from the primary Host returns without sending anything on this pass.
         if (!nodePeer.isConnectedToPrimaryHost()) {
            logger.warn(requestList.length+" Reports Merge Request(s) exist, however, the Node "+
                  "is not connected to the Primary Host!");
            return;            
         }
         env.setDestination(nodePeer.getCurrentHostPeerID());
      }

      try {
         env.setPayload(cmd);
         CommandResponse response = null;
         // Blocks for up to responseWaitTime. A null result means the wait timed out.
         Envelope responseEnv = peer.sendEnvelopeAndWait(env, responseWaitTime);
         if (responseEnv == null) {
            logger.error("A timeout occurred while waiting for a Reports Merge Response!\n"+
               "This timeout can be avoided by one of the following methods:\n"+
               "  Increase the Node Configuration's ReplicationResponseWait to be a larger value.");
         }
         else {
            response = (CommandResponse)responseEnv.getPayload();
   
            // The instanceof test also fails for null. The response is accepted only when it is a
            // ReportsMergeResponse.
            if (response == null || !(response instanceof ReportsMergeResponse)) {
               logger.error("Response received from the Host is not a valid Reports Merge Response.");
            }
            else {
               // Only a Node forwards the valid response, readdressed to its remote peer ID. A
               // Host just drops it.
               if (peer instanceof NodePeer) {
                  // OK to send, we got a valid response.
                  responseEnv.setDestination(peer.getRemotePeerID());
                  peer.sendEnvelope(responseEnv);
               }               
            }
         }
      }
      catch (Exception ex) {
         // Send failures are logged and not rethrown, so run() continues to its next wait.
         logger.error("Error sending Reports Merge Request to the Host.",ex);
      }
 
   }

}
