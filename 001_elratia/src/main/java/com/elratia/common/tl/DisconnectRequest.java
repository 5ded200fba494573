package com.elratia.common.tl;

import java.io.Serializable;

/**
 * Sent over a socket to tell the remote peer that this side is closing the connection on purpose.
 */
public class DisconnectRequest implements Serializable
{
   private static final long serialVersionUID = -1570215337212393305L;

   @Override
   public String toString()
   {
      // Fixed text, as the request carries no state to show.
      return "DisconnectRequest";
   }
}
