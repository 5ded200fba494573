package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Action manager for the current user's network password; neither method takes a user or password
 * argument.
 */
public interface UserProfileAM extends IAbstractManager
{
	/**
	 * Name this action manager is looked up by.
	 */
	public static final String MANAGER_NAME = "NETWORK.UserProfileAM";
	
	/**
	 * Changes the current user's network password.
	 * @throws ResourceUnavailableException 
	 */
	public void changeNetworkPassword() throws ResourceUnavailableException, ActionFailedException;
	
	/**
	 * Resets the current user's network password.
	 * @throws ResourceUnavailableException 
	 */
	public void resetNetworkPassword() throws ResourceUnavailableException, ActionFailedException;
}
