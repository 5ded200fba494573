/*
 * Command with no fields of its own; it tells a host that its sending peer is disconnecting.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class PeerDisconnectingCommand extends Command {
}
