/*
 * CommandResponse whose wrapped response value is the Host object passed to the constructor,
 * stored through setResponse.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.Host;

public class HostConfigurationSynchronizationResponse
	extends CommandResponse
{
	public HostConfigurationSynchronizationResponse(Host hostProperties)
	{
		super();
		this.setResponse(hostProperties);
	}
}
