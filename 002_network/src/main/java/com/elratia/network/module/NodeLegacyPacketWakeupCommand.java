package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

/**
 * Command from any Node to any Host to notify them that an Alternate Node has connected
 * and that any Legacy Packets from this Host should be sent to that new Node notifying it.
 */

public class NodeLegacyPacketWakeupCommand extends Command {
}
