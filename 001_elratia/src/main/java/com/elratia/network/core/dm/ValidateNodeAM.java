package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.network.core.busobj.CommonLicense;

/**
 * Action manager for node validation; getMessageText gives text to show the user afterwards.
 */
public interface ValidateNodeAM extends IAbstractManager
{
	/**
	 * Name this action manager is looked up by.
	 */
	public static final String MANAGER_NAME = "NETWORK.ValidateNodeAM";
	
	/**
	 * Validates a node using the supplied license.
	 * @param nodeName
	 * @param license
	 * @return
	 * @throws ActionFailedException
	 */
	public boolean validateNode(String nodeName, CommonLicense license) throws ActionFailedException;
	
	/**
	 * Validates without an explicit node name or license.
	 */
	public boolean validateNode() throws ActionFailedException;
	
	public String getMessageText();
}
