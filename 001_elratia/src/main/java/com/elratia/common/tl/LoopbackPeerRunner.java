package com.elratia.common.tl;

import com.elratia.common.tl.ex.EnvelopeException;

import java.io.Serializable;

/**
 * Delivers envelopes to the local peer's own handler instead of over a connection. The handler's
 * return value is dropped, and "ok" is returned to the sender.
 */
class LoopbackPeerRunner extends PeerRunner implements IPeer
{
   /**
    * The constructor for creating a PeerRunner when initializing communications.
    */
   LoopbackPeerRunner(Peer parentPeer, String remotePeerString)
   {
      super(parentPeer, remotePeerString);

      // Takes the parent peer's own ID, so this runner stands for the local peer.
      setPeerID(parentPeer.getRemotePeerID());
   }

   /**
    * Override our parent so that we do not connect to a remote peer.
    * 
    * @param envelope
    *           Envelope Required for our parent class, but not used to send to another peer.
    * @return Serializable
    */
   @Override
   protected Serializable sendAndReceiveEnvelope(Envelope envelope) throws EnvelopeException
   {
      // Point the sender at the local handler.
      handleEnvelope(envelope);

      // Return something meaningless.
      return "ok";
   }

   @Override
   public void close()
   {
      // Always throws; callers that close every IPeer must skip this one.
      throw new java.lang.IllegalStateException("Loopback peer connection cannot be closed.");
   }

   @Override
   public int getBacklog()
   {
      // Always 0 here, since sends are handed straight to handleEnvelope.
      return 0;
   }

   /**
    * We are not calling another peer. No test necessary.
    * 
    * @param deadPeer
    *           PeerID
    */
   @Override
   public void testWaitingThreads(PeerID deadPeer)
   {
   }
}
