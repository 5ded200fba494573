/*
 * Holds arbitrary objects under generated string IDs, each tied to the PeerID that owns it and an
 * idle timeout in milliseconds, so later calls can fetch them by ID. Each successful get pushes an
 * entry's expiry forward. A background thread wakes every five minutes, copies the table and drops
 * entries that have expired or whose peer can no longer be found in the local routing table or any
 * gateway's. A removal takes the entry out under the table lock, then, outside it, tells the
 * owning peer if the entry expired and tries to call a close method on the object.
 */
package com.elratia.common.tl;

import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.processor.impl.LingeringObjectExpiredCommand;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LingeringObjectRegistry keeps live objects bound under generated IDs until they expire or their owning
 * peer is no longer reachable.
 */
public class LingeringObjectRegistry
{
   private static final Logger logger = LogManager.getLogger(LingeringObjectRegistry.class);

   /**
    * Guarded by synchronizing on the table itself; the snapshot copy, the listing methods and
    * every lookup or removal hold that lock.
    */
   private Hashtable<String, RegistryEntry> lingeringObjectTable;

   private Peer localPeer;

   /**
    * Together with counter this forms each ID; counter only changes inside the synchronized
    * getNextID.
    */
   private Random random;

   private int counter;

   /**
    * Creates the registry for the given local peer and starts the eviction thread.
    * 
    * @param localPeer
    */
   LingeringObjectRegistry(Peer localPeer)
   {
      ValidationHelper.checkForNull("Peer", localPeer);
      this.localPeer = localPeer;

      lingeringObjectTable = new Hashtable<String, RegistryEntry>();

      random = new Random();

      // Each registry built starts its own minimum-priority eviction thread here, whose loop only
      // ends on a Throwable that is not an Exception.
      Thread t = new Thread(new EvictionRunner());
      t.setName("LingeringObjectEviction");
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
   }

   public String bindObject(Object obj, int timeout, PeerID pd)
   {
      return instanceBindObject(obj, timeout, pd);
   }

   private void closeObject(Object obj) throws Exception
   {
      // getDeclaredMethod only finds a close method declared on the object's own class, not an
      // inherited one; when none exists the NoSuchMethodException goes to the caller, which logs
      // it.
      Method closeMethod = obj.getClass().getDeclaredMethod("close");
      closeMethod.invoke(obj);
   }

   public Object get(String id)
   {
      return instanceGet(id);
   }

   synchronized private String getNextID()
   {
      counter++;

      // The ID is a random long, a dot and the counter, e.g. a random value of 42 with counter 7
      // gives "42.7", so two binds never share the counter part.
      return (random.nextLong() + "." + Integer.toString(counter));
   }

   private String instanceBindObject(Object obj, int timeout, PeerID pd)
   {
      String nextID = getNextID();

      synchronized (lingeringObjectTable)
      {
         lingeringObjectTable.put(nextID, new RegistryEntry(obj, timeout, pd, nextID));

         logger.trace("Lingering object bound " + nextID + " = " + obj.getClass().getName());
      }

      return nextID;
   }

   /**
    * Returns the object bound under the given id and resets its timer, or null if it is unknown or expired.
    * 
    * @param id
    *           String
    * @return Object
    */

   public Object instanceGet(String id)
   {
      synchronized (lingeringObjectTable)
      {
         // Example: an entry with a 60000 ms timeout bound at time 1000000 expires at 1060000; a
         // get at 1059999 returns it and moves expiry to 1119999.
         final RegistryEntry entry = lingeringObjectTable.get(id);

         if (entry == null)
         {
            return null;
         }
         else if (!entry.isExpired())
         {
            entry.resetTimer();
            return entry.getObject();
         }
      }

      // The expired entry is removed, and its peer told, after the table lock is released.
      instanceRemove(id);
      return null;
   }

   private Object instanceRemove(String id)
   {
      RegistryEntry entry;
      synchronized (lingeringObjectTable)
      {
         // Only the thread whose remove returns the entry goes on to notify and close, so a get
         // and the eviction pass racing on one ID don't both do it.
         entry = lingeringObjectTable.remove(id);
      }

      // The peer is told and the object closed without holding the table lock.
      {
         if (entry != null)
         {
            final Object object = entry.getObject();
            // Entries taken out by remove() or for an unreachable peer are not expired, so their
            // peer is not told; their object is still closed below.
            if (entry.isExpired() && (object != null))
            {
               logger.trace("Lingering object expired " + id + " = " + object.getClass().getName());

               // Notify any peers interested in this expiration.
               notifyPeer(entry.getPeerID(), entry.getObjectID());
            }

            try
            {
               closeObject(object);
            }
            catch (Exception ex)
            {
               logger.debug("Exception thrown when closing expired lingering object " + id + " = "
                     + object.getClass().getName(), ex);
            }

            logger.trace("Lingering Object removed: " + id);
         }
      }

      return null;
   }

   public Object remove(String id)
   {
      return instanceRemove(id);
   }

   private void notifyPeer(PeerID pd, String objectID)
   {
      // Without an owning peer there is no one to tell, so the close still happens in the caller.
      if ((pd == null) || (localPeer == null))
      {
         return;
      }

      logger.trace("Notifying peer " + pd + " that lingering object " + objectID + " has expired.");

      try
      {
         // Create the command and the envelope and set things up accordingly.
         LingeringObjectExpiredCommand command = new LingeringObjectExpiredCommand(objectID);

         // The command names this peer as its source so the owner knows where the object lived.
         command.setSource(localPeer.getRemotePeerID());

         Envelope env = new Envelope();

         env.setDestination(pd);
         env.setPayload(command);

         // Send the envelope off.
         localPeer.sendEnvelope(env);
      }
      catch (Exception ex)
      {
         // A failed send is only logged; the removal and close in the caller go ahead regardless.
         logger.trace("Tried to notify peer " + pd + " that lingering object " + objectID + " had expired.", ex);
      }
   }

   protected void runEviction()
   {
      // Get a list of this peer's peers.
      HashSet<PeerID> peerSet = new HashSet<PeerID>();

      // The starting set is only the peers the local routing table knows; gateway listings are
      // fetched later, on demand.
      peerSet.addAll(Arrays.asList(localPeer.getPeersFromRoutingTable()));

      // Get a list of gateways we can get to other peers through.
      List hostIDList = new ArrayList<PeerID>(Arrays.asList(localPeer.getGatewaysFromRoutingTable()));

      Hashtable<String, RegistryEntry> snapshot;

      synchronized (lingeringObjectTable)
      {
         // Copying under the lock lets the checks below, including remote calls in fetchPeers, run
         // without blocking bind, get or remove.
         snapshot = new Hashtable<String, RegistryEntry>(lingeringObjectTable);
      }

      {
         Set set = snapshot.entrySet();
         Iterator iterator = set.iterator();

         ArrayList<Object> nukeList = new ArrayList<Object>();

         bindingLoop: while (iterator.hasNext())
         {
            Map.Entry pair = (Map.Entry) iterator.next();

            RegistryEntry entry = (RegistryEntry) pair.getValue();

            if (entry.isExpired())
            {
               logger.trace("Remote Lingering Object " + pair.getKey() + " has expired and will be removed.");

               nukeList.add(pair.getKey());
            }
            else
            {
               PeerID peerID = entry.pd;

               // Gateways are asked one at a time until the owner turns up, and each asked gateway
               // leaves the list, so one pass asks any gateway at most once and later entries
               // reuse the enlarged set. Example: owner P, gateways A and B; if A's list lacks P
               // then B is asked, and if B's also lacks P the entry is dropped.
               while (!peerSet.contains(peerID))
               {
                  // The PeerID was not found in the peerSet yet: either it doesn't exist or
                  // not all gateways have been asked for their peers.

                  // Ask the next gateway in the list for its peers.
                  if (hostIDList.size() > 0)
                  {
                     PeerID hostID = (PeerID) hostIDList.remove(0);
                     fetchPeers(hostID, peerSet);

                  }
                  else
                  {
                     logger.trace("Remote Lingering Object " + pair.getKey()
                           + " will be removed because peer " + peerID + " is no longer reachable.");

                     nukeList.add(pair.getKey());

                     continue bindingLoop;
                  }
               }
            }
         }

         if (nukeList.size() > 0)
         {
            iterator = nukeList.iterator();

            while (iterator.hasNext())
            {
               String id = (String) iterator.next();

               // Going through instanceRemove means expired entries notify their peer and every
               // dropped object gets a close attempt.
               instanceRemove(id);
            }
         }
      }
   }

   private void fetchPeers(PeerID hostID, HashSet<PeerID> set)
   {
      try
      {
         // The proxy calls the peer-info manager on the gateway itself, so its answer is that
         // gateway's own routing table.
         IPeerInfoManager mgr = (IPeerInfoManager) TLManagerFactory.createProxy(IPeerInfoManager.class,
               localPeer, hostID, "PEER.PeerInfoManager");

         PeerID[] listing = mgr.getPeersFromRoutingTable();

         set.addAll(Arrays.asList(listing));
      }
      catch (Exception ex)
      {
         // A gateway that cannot be reached adds nothing, so peers only it knows count as
         // unreachable for this pass.
         logger.debug("Unable to get a listing of peers from host " + hostID, ex);
      }
   }

   public String getInfoHTML()
   {
      RegistryEntry[] array = null;

      synchronized (lingeringObjectTable)
      {
         final Collection<RegistryEntry> stuff = lingeringObjectTable.values();
         array = new RegistryEntry[stuff.size()];
         stuff.toArray(array);
      }

      // Now order them by peer.
      Arrays.sort(array, new Comparator<RegistryEntry>()
      {
         @Override
         public int compare(RegistryEntry e1, RegistryEntry e2)
         {
            // The comparator dereferences each entry's PeerID and descriptor, so this listing
            // expects every entry to have an owning peer.
            final String s1 = e1.getPeerID().getPeerDescriptor().findPrintableAddress();
            final String s2 = e2.getPeerID().getPeerDescriptor().findPrintableAddress();

            return s1.compareTo(s2);
         }
      });

      StringBuffer sb = new StringBuffer();
      if (array.length == 0)
      {
         sb.append("No entries.\n");
      }
      else
      {
         sb.append("<table border=\"1\" bordercolor=\"gray\" cellspacing=\"0\">\n");
         sb.append("<tr><td><b>Peer</b></td>");
         sb.append("<td><b>ObjectID</b></td>");
         sb.append("<td><b>Object</b></td>");
         sb.append("<td><b>Expires</b></td>");
         sb.append("</tr>\n");

         for (int i = 0; i < array.length; i++)
         {
            sb.append("<tr><td>");
            sb.append(array[i].getPeerID().getPeerDescriptor().findPrintableAddress());
            sb.append("</td><td>");
            sb.append(array[i].objectID);
            sb.append("</td><td>");
            sb.append(array[i].getObject().getClass().getName());
            sb.append("</td><td>");

            // A negative timeout never expires, so no date is shown for it.
            if (array[i].timeout < 0)
            {
               sb.append("never");
            }
            else
            {
               Date d = new Date(array[i].expirationTime);
               sb.append(d.toString());
            }

            sb.append("</td></tr>\n");
         }

         sb.append("</table>\n");
      }

      return sb.toString();
   }

   public RegistryEntry[] getEntries()
   {
      RegistryEntry[] array = null;

      synchronized (lingeringObjectTable)
      {
         // The array is sized and filled under the lock so it matches the table; the entries in it
         // are the live ones, and a later get still moves their expiry.
         array = new RegistryEntry[lingeringObjectTable.size()];

         int index = 0;
         Iterator iterator = lingeringObjectTable.values().iterator();
         while (iterator.hasNext())
         {
            array[index] = (RegistryEntry) iterator.next();
            ++index;
         }
      }

      return array;
   }

   public class RegistryEntry
   {
      /**
       * Absolute time in milliseconds since the epoch, set by resetTimer from the current time
       * plus timeout.
       */
      private long expirationTime;

      private long timeout;

      private Object object;

      private PeerID pd;

      private String objectID;

      public RegistryEntry(Object obj, long idleTimeout, PeerID pd, String objectID)
      {
         this.object = obj;
         this.timeout = idleTimeout;
         this.pd = pd;
         this.objectID = objectID;
         resetTimer();
      }

      public Object getObject()
      {
         return object;
      }

      public String getObjectID()
      {
         return objectID;
      }

      public boolean isExpired()
      {
         // if we don't have a timeout, we can't expire.
         if (timeout < 0)
         {
            return false;
         }

         // With a timeout of 0 the expiry equals the bind time, so the entry already counts as
         // expired on the first check.
         if (expirationTime <= System.currentTimeMillis())
         {
            return true;
         }

         return false;
      }

      public void resetTimer()
      {
         // Example: timeout 30000 reset at time 500000 sets expiry to 530000.
         this.expirationTime = System.currentTimeMillis() + timeout;
      }

      public PeerID getPeerID()
      {
         return pd;
      }
   }

   class EvictionRunner implements Runnable
   {
      @Override
      public void run()
      {
         try
         {
            while (true)
            {
               try
               {
                  // Sleeps 300000 ms, five minutes, between passes; an interrupt only cuts one
                  // sleep short.
                  Thread.sleep(300000L);
               }
               catch (InterruptedException ex)
               {
               }

               try
               {
                  runEviction();
               }
               catch (Exception ex)
               {
                  // Catching each pass's Exception keeps the thread alive for the next pass.
                  logger.debug("Exception thrown during lingering object eviction", ex);
               }
            }
         }
         catch (Throwable t)
         {
            logger.debug("Uncaught Throwable in EvictionRunner", t);
         }
      }
   }
}
