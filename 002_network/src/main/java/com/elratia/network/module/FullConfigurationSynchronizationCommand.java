/*
 * Field-less SynchronizationCommand subtype; its class alone selects full-configuration dispatch.
 */
package com.elratia.network.module;

public class FullConfigurationSynchronizationCommand
	extends SynchronizationCommand
{
}
