package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * The answer to a PingCommand; its response is the command's sequence.
 */
public class PingResponse extends CommandResponse
{
   private static final long serialVersionUID = -2045190127383785170L;

   public PingResponse(long sequence)
   {
      // Stored boxed as a Long; getSequence casts it back, so the response must stay a Long.
      super(Long.valueOf(sequence));
   }

   public long getSequence()
   {
      return ((Long) getResponse()).longValue();
   }
}
