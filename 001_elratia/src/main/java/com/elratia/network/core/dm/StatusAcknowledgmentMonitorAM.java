/*
 * Declares an action manager whose one operation, wakeup, takes no input and returns nothing;
 * failure surfaces as ResourceUnavailableException or ActionFailedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public interface StatusAcknowledgmentMonitorAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusAcknowledgmentMonitorAM";
    
    public void wakeup() throws ResourceUnavailableException, ActionFailedException;
}
