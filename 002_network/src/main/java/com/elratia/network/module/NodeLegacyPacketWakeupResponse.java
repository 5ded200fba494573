package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * Response from a Host acknowledging a NodeLegacyPacketWakeupCommand.
 */

public class NodeLegacyPacketWakeupResponse extends CommandResponse {

}
