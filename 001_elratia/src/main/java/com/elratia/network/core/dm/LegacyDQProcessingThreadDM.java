/*
 * Declares what a legacy queue-processing thread exposes to the code it drives: its shutdown
 * state, replication request handling, lookups from node, system and product names to their
 * objects, the local peer, and the response wait time.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;

public interface LegacyDQProcessingThreadDM extends IAbstractManager
{
   public static final String NAME = "NETWORK.LegacyDQProcessingThreadDM";

   /**
    * isShuttingDown lets processing code poll the state without waiting, unlike shutdownAndWait.
    */
   public boolean isShuttingDown();
   public boolean processDataReplicationRequests(DataReplicationRequest[] datareqs);
   
   public String getProductCodeForName(String nodeName);
   public Node getNodeBySystem(SystemIID systemIID);
   public SystemObject getSystemObjectByName(String systemName);
   public String getProductLibrary(String codeName);
   public RelMod getNodeRelMod(String productName, String relMod);
   public HeavyweightPeer getLocalPeer();
   public int getResponseWaitTime();
   /**
    * The declared InterruptedException shows this call waits, so an interrupted caller must handle
    * being woken early.
    */
   public void shutdownAndWait() throws InterruptedException;
   /**
    * No time is passed in, so the implementation supplies the activity time itself.
    */
   public void updateLastActivityTime();

}
