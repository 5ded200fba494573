package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

/**
 * Command sent from a Node to the Host to signal that the Node is connected.
 */

public class NodeConnectedCommand extends Command {
}
