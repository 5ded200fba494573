package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;

/**
 * Fired once a peer has finished starting: its services run and its modules are loaded.
 */
public class PeerStartupCompletedEvent extends GenericEvent
{
   private static final long serialVersionUID = 4669011957946622453L;

   @Override
   public String toString()
   {
      // Fixed text: the event carries no data on which peer started.
      return "Peer startup completed";
   }
}
