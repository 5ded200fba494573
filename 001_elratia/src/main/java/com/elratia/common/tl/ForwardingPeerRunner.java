/*
 * Stands in for a peer that is reached through another connection: it reports the target's PeerID
 * but hands every send to the next-hop IPeer, keeps no queue or waiting threads of its own, and so
 * has nothing to close or test.
 */
package com.elratia.common.tl;

import com.elratia.common.tl.ex.EnvelopeException;

/**
 * Forwards envelopes for a target peer through the next hop.
 */
class ForwardingPeerRunner implements IPeer
{
   private PeerID targetPeerID;

   private IPeer nextHop;

   private PeerStats stats;

   ForwardingPeerRunner(PeerID targetPeerID, IPeer nextHop)
   {
      this.targetPeerID = targetPeerID;
      this.nextHop = nextHop;
      this.stats = new PeerStats();
   }

   @Override
   public void close()
   {
   }

   @Override
   public int getBacklog()
   {
      return 0;
   }

   @Override
   public PeerID getPeerID()
   {
      // Callers see the target peer here, while getNextHopID names the connection that actually
      // carries the envelopes.
      return targetPeerID;
   }

   @Override
   public PeerStats getStats()
   {
      return stats;
   }

   @Override
   public Envelope sendEnvelopeAndWait(Envelope envelope, int timeout) throws EnvelopeException
   {
      return nextHop.sendEnvelopeAndWait(envelope, timeout);
   }

   PeerID getNextHopID()
   {
      return nextHop.getPeerID();
   }

   @Override
   public boolean isWaitingForEnvelope(Envelope e)
   {
      return false;
   }

   @Override
   public void testWaitingThreads(PeerID deadPeer)
   {
   }
}
