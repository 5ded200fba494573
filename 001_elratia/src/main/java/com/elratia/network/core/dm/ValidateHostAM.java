package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;

/**
 * Action manager that validates a host and returns a boolean plus message text.
 */
public interface ValidateHostAM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.ValidateHostAM";
	
	/**
	 * Validates a host name to see if it is valid.
	 * @return
	 * @throws ActionFailedException
	 */
	public boolean validateHost() throws ActionFailedException;
	
	/**
	 * Text to show the user, read after validateHost.
	 */
	public String getMessageText();
}
