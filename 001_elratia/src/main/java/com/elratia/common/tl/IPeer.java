package com.elratia.common.tl;

import com.elratia.common.tl.ex.EnvelopeException;

/**
 * One route in a Peer's routing table: a direct connection, the loopback route or a forwarding
 * route through another peer.
 */
public interface IPeer
{
   void close();

   int getBacklog();

   PeerID getPeerID();

   PeerStats getStats();

   /**
    * Peer passes a waitTime of 0 for sends that don't wait for an answer.
    */
   Envelope sendEnvelopeAndWait(Envelope envelope, int waitTime) throws EnvelopeException;

   boolean isWaitingForEnvelope(Envelope envelope);

   /**
    * Peer.checkWaitingThreads passes null to mean waiters on any peer.
    */
   void testWaitingThreads(PeerID deadPeer);
}
