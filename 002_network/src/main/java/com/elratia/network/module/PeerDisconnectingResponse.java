/*
 * Empty reply a host sends back for a PeerDisconnectingCommand.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class PeerDisconnectingResponse extends CommandResponse {
}
