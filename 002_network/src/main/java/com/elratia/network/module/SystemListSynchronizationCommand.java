/*
 * Synchronization command with no fields of its own beyond those inherited.
 */
package com.elratia.network.module;

public class SystemListSynchronizationCommand extends SynchronizationCommand {

	public SystemListSynchronizationCommand() {
		super();
	}
}
