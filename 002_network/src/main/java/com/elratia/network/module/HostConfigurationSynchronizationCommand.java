/*
 * SynchronizationCommand that also carries a HostConfig, stored and returned by plain accessors
 * without copying.
 */
package com.elratia.network.module;

import com.elratia.network.peer.HostConfig;

public class HostConfigurationSynchronizationCommand
	extends SynchronizationCommand
{
	private HostConfig hostConfig;


	public HostConfig getHostConfig()
	{
		return hostConfig;
	}


	public void setHostConfig(HostConfig hostConfig)
	{
		this.hostConfig = hostConfig;
	}
}
