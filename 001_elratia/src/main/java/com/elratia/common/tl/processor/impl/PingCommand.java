package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.Command;

/**
 * Asks a peer to answer with a PingResponse carrying the same sequence.
 */
public class PingCommand extends Command
{
   private static final long serialVersionUID = 3361290180218245542L;

   private long sequence;

   /**
    * The sequence lets the sender match each PingResponse to the command it answers.
    */
   public PingCommand(long sequence)
   {
      this.sequence = sequence;
   }

   public long getSequence()
   {
      return sequence;
   }
}
