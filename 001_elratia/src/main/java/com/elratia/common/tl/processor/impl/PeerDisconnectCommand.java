package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.Command;

/**
 * Tells the peers that its source is disconnecting; gateways pass it on.
 */
public class PeerDisconnectCommand extends Command
{
   private static final long serialVersionUID = -7413407880962431196L;

   @Override
   public String toString()
   {
      // Prints "null" as the source when the command has none set.
      return "PeerDisconnectCommand from " + getSource();
   }
}
