package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.tl.PeerID;

/**
 * Fired when the server socket of the peer named here closed without the peer shutting down.
 */
public class ServerSocketClosedEvent extends GenericEvent
{
   private static final long serialVersionUID = -6008312585734311467L;

   private PeerID peerID;

   /**
    * The peer ID is stored as given; if it is null, toString prints "null" in its place.
    */
   public ServerSocketClosedEvent(PeerID peerID)
   {
      this.peerID = peerID;
   }

   public PeerID getPeerID()
   {
      return peerID;
   }

   @Override
   public String toString()
   {
      return "The server socket of peer " + peerID + " has closed";
   }
}
