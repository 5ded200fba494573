/*
 * Command type with no fields of its own, adding nothing to its superclass.
 */
package com.elratia.network.peer.command;

import com.elratia.common.tl.processor.Command;

public class RequestPermissionsCommand extends Command {
}
