/*
 * Command with no fields that asks a peer to report its system information.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class SystemInformationCommand extends Command {

	public SystemInformationCommand() {
		super();
	}
}
