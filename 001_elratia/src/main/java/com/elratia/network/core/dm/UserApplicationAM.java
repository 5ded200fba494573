package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.UserApplication;

/**
 * Action manager for UserApplication changes that must also notify connected users.
 */
public interface UserApplicationAM extends IAbstractManager
{
	/**
	 * Name this action manager is looked up by.
	 */
	public static final String MANAGER_NAME = "NETWORK.UserApplicationAM";
	
	/**
	 * Deletes the UserApplication and notifies connected users.
	 * 
	 * @param userApplication
	 * @throws ResourceUnavailableException
	 */
	public void deleteAndNotify(UserApplication userApplication) throws ResourceUnavailableException, ActionFailedException;

	/**
	 * Saves the UserApplication and notifies connected users.
	 * 
	 * @param userApplication
	 * @return
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	public UserApplication saveAndNotify(UserApplication userApplication) throws ResourceUnavailableException, ActionFailedException, DataException;
}
