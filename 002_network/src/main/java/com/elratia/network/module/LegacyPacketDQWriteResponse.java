/*
 * Response payload carrying the LegacyPacketData records that the receiving peer wrote to its data
 * queue.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.LegacyPacketData;

public class LegacyPacketDQWriteResponse extends CommandResponse
{
   public LegacyPacketDQWriteResponse(LegacyPacketData[] dqData)
   {
      setResponse(dqData);
   }
}
