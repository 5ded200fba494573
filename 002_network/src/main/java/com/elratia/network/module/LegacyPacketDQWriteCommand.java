/*
 * Command payload carrying an array of LegacyPacketData records to write; the array is stored and
 * returned as given, without copying.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.LegacyPacketData;

public class LegacyPacketDQWriteCommand extends Command {

    private LegacyPacketData[] dqData;

    public LegacyPacketData[] getLegacyPacketData() {
        return dqData;
    }

    public void setLegacyPacketData(LegacyPacketData[] dqData) {
        this.dqData = dqData;
    }

}
