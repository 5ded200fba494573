/*
 * Runs a background loop on a node. When the node is connected and ready, connected to the primary
 * host and allowed Network.PACKETS, the loop reads all stored LegacyPacketData records and sends
 * them to the current host in one LegacyPacketDQWriteCommand. Between passes it waits on
 * lockObject for sleepTime milliseconds, or until notified while the primary host is not
 * connected. wakeup, shutdown and the HostConnectListener registered by the constructor all notify
 * that lock to end a wait early. Records are not deleted here: deletion follows the host's
 * response, so unacknowledged records are read and sent again on a later pass.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.tl.Envelope;
import com.elratia.network.core.busobj.LegacyPacketData;
import com.elratia.network.core.dm.LegacyPacketDataDM;
import com.elratia.network.peer.HostEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyPacketStatusThread extends Thread {

   private static Logger logger = LogManager.getLogger(LegacyPacketStatusThread.class);

   private boolean keepRunning = true;
   private NodePeer nodePeer;
   private int sleepTime;
   /**
    * Monitor for the sleep in run; wakeup notifies on it, so both sides must synchronize on this
    * same object.
    */
   private Object lockObject = new Object();
   /**
    * Set by shutdown and read by the loop at its top, before the sleep section and again inside
    * the lock.
    */
   private boolean shuttingDown;
   private LegacyPacketDataDM legacyPacketDataDM;
   private String suffix;
   /**
    * Refreshed at each loop start, before each sleep and around each send, so its age shows how
    * long the loop has been without activity.
    */
   private long lastActivityTime;
   /**
    * True only while the thread waits without a timeout for the primary host to connect.
    */
   private boolean sleepingIndefinitely;


   public LegacyPacketStatusThread(NodePeer nodePeer, String suffix) {
      super();

      this.nodePeer = nodePeer;
      this.suffix = suffix;

      // Registered before the thread starts, so a host connection event can end an indefinite
      // wait.
      nodePeer.addListener(new HostConnectListener());
      NodeConfig nodeConfig = (NodeConfig) nodePeer.getConfig();
      // Milliseconds passed to Object.wait between passes; a value of 0 would make that wait last
      // until notified.
      this.sleepTime = nodeConfig.getLegacyPacketStatusSleepWait();
      legacyPacketDataDM = (LegacyPacketDataDM) ManagerRegistry.getManager("NETWORK.LegacyPacketDataDM", suffix);
   }


   public void run()
   {
      try {
         keepRunning = true;
   
         Thread currentThread = Thread.currentThread();
         currentThread.setName("Legacy Packet Status Thread");
         // Priority 3 is below Thread.NORM_PRIORITY (5).
         currentThread.setPriority(3);
   
         logger.debug("Starting Legacy Packet Status Thread...");
   
         while (keepRunning) {
            lastActivityTime=System.currentTimeMillis();
            if (shuttingDown)
               break;
   
            if (nodePeer.isConnectedAndReady()         // the node MUST be connected and ready
               && nodePeer.isConnectedToPrimaryHost())   // the node MUST be connected to the Primary Host
            {
               // Without the Network.PACKETS permission the pass is skipped, but the thread still
               // sleeps and checks again later.
               if (nodePeer.getPermissions().isAllowed("Network.PACKETS"))
               {
                  try {
                     logger.debug("Looking for Legacy Packet Statuses...");
                     processLegacyPacketRecords();
                  }
                  catch (Exception ex) {
                     logger.error("Error loading Legacy Packet Statuses.", ex);
                  }
               }
            }
            
            // double-check to see if we are shutting down before we go to sleep
            if (!shuttingDown) {
               try {
                  synchronized (lockObject) {
                     lastActivityTime=System.currentTimeMillis();
                     if (shuttingDown) break; // shutdown may have been requested before we took the lock
                     // When connected, a timed wait makes the loop poll again after sleepTime;
                     // otherwise wait(0) parks it until wakeup, shutdown or the host connect
                     // listener notifies the lock.
                     if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost()) {
                        sleepingIndefinitely = false;
                        lockObject.wait(sleepTime);
                     }
                     else {
                        logger.debug("Legacy Packet Status Thread will sleep until the Primary Host is connected.");
                        sleepingIndefinitely = true;
                        lockObject.wait(0);
                     }
                  }
               }
               catch (Exception ex) {
                  logger.error("Legacy Packet Status Thread has trouble sleeping...", ex);
               }
               // Cleared after any wake, including one ended by an exception, so the flag is false
               // while the loop runs.
               sleepingIndefinitely =false;
               logger.debug("Legacy Packet Status Thread wakeup requested.");
            }
         }
         logger.warn("Stopping Legacy Packet Status Processing!");
      } catch (Throwable t) {
         logger.error("Legacy Packet Status Thread has ended unexpectedly.", t);
      }

   }


   public void wakeup() {
      // notifyAll requires holding lockObject, hence the synchronized block; it ends either a
      // timed or an indefinite wait.
      synchronized (lockObject) {
         try {
            lockObject.notifyAll();
         }
         catch (Exception ex) {
            logger.error("Error waking-up Legacy Packet Status Thread.", ex);
         }
      }
   }


   public void shutdown() {
      shuttingDown = true;

      // wakeup the thread so it can sense the flag...
      wakeup();
   }
   
   public boolean isShuttingDown() {
      return this.shuttingDown;
   }
   
   public long getLastActivityTime() {
      return this.lastActivityTime;
   }
   
   public boolean isSleepingIndefinately() {
      return this.sleepingIndefinitely;
   }

   private void processLegacyPacketRecords()
   {
      LegacyPacketData[] lpd = null;

      try {
    	  // NoDataException means there are no stored records and is handled like an empty result;
    	  // other failures are logged and the pass sends nothing.
    	  lpd = legacyPacketDataDM.getList();
      }
      catch (NoDataException ex) {
         logger.debug("No Legacy Packet Statuses were found.");
      }
      catch (Exception ex) {
         logger.error("Error retrieving Legacy Packet Statuses.", ex);
      }

      if (lpd != null && lpd.length > 0) {
         if (logger.isDebugEnabled())
            logger.debug("Processing " + lpd.length + " Legacy Packet Statuses");

         try {
            sendPacketStatus(lpd);
         }
         catch (Exception ex) {
            logger.error("Error processing Legacy Packet Statuses", ex);
         }
      }
   }


   private void sendPacketStatus(LegacyPacketData[] requestList)
   {
      // The whole list goes out in a single command; a null or empty list sends nothing.
      if (requestList != null && requestList.length > 0) {
         if (logger.isDebugEnabled())
            logger.debug("Sending " + requestList.length + " Legacy Packet Statuses to the Primary Host");

         if (logger.isDebugEnabled())
            logger.debug("Sending a Legacy Packet DQ Write Command to " + nodePeer.getCurrentHostPeerID().getPeerDescriptor());

         Envelope env = new Envelope();

         try {
            LegacyPacketDQWriteCommand cmd = new LegacyPacketDQWriteCommand();
            cmd.setSource(nodePeer.getRemotePeerID());
            cmd.setLegacyPacketData(requestList);

            env.setDestination(nodePeer.getCurrentHostPeerID());
            env.setPayload(cmd);

            lastActivityTime=System.currentTimeMillis();
            // Connection is checked again just before sending because it may have dropped since
            // run checked it; if it has, the records stay stored and go out on a later pass.
            if (nodePeer.isConnectedToPrimaryHost()) {
               nodePeer.sendEnvelope(env);
               lastActivityTime=System.currentTimeMillis();
            }
            else {
               logger.warn(requestList.length + " Legacy Packet Statuses exist, however, the Node is not connected to the Primary Host!");
            }
         }
         catch (Exception ex) {
            logger.error("Error sending Legacy Packet Statuses to the Host.", ex);
         }
      }
   }

   class HostConnectListener implements SimpleEventListener {
      public void serviceEvent(GenericEvent ev) {
         // Only HostEvents that leave the node connected to the primary host wake the loop; all
         // other events are ignored.
         if (ev instanceof HostEvent) {
            if (nodePeer.isConnectedToPrimaryHost()) {
               wakeup();
            }
         }
      }
   }
}
