package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * This interface defines the responsibility of merging the notifications 
 * for all the console versions. 
 * This manager class is responsible for merging the notifications
 * 
 */
public interface ConsoleMergeRequestMonitorAM extends IAbstractManager
{
	public final static String MANAGER_NAME = "NETWORK.ConsoleMergeRequestMonitorAM";

	/**
	 * Signals the monitor to process pending merge requests.
	 */
	public void wakeup() throws ResourceUnavailableException, ActionFailedException ;
	
}
