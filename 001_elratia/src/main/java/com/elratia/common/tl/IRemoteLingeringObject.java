package com.elratia.common.tl;

/**
 * A stub for an object that stays on a remote peer. The stub needs the local peer to send its calls.
 */
public interface IRemoteLingeringObject
{
   Peer getLocalPeer();

   String getObjectID();

   /**
    * Must be set before the stub can send any call.
    */
   void setLocalPeer(Peer peer);

   void setExpired(boolean expired);

   boolean equals(Object o);
}
