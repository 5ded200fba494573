/*
 * Declares host visibility management: checking connected hosts, validating one HostVisibility
 * entry, saving or deleting a batch of entries with notification, and cleaning up visibility data.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.HostVisibility;

public interface HostVisibilityAM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.HostVisibilityAM";

	public abstract void verifyConnectedHosts() throws ResourceUnavailableException, ActionFailedException;
	
	/**
	 * isValid is the only method here that returns a value, and cleanupHostVisibilityData declares
	 * only ResourceUnavailableException.
	 */
	public boolean isValid(HostVisibility entry) throws ResourceUnavailableException, ActionFailedException;
	
	public abstract void saveDeleteAndNotifyHostVisibilities(
			HostVisibility[] hostVisibilities)
			throws ResourceUnavailableException, ActionFailedException;

	public abstract void cleanupHostVisibilityData() throws ResourceUnavailableException;

}
