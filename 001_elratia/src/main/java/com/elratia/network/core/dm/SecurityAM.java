/*
 * Declares an action manager that answers one access question: the rights a named user holds over
 * a named object, returned as an int.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public interface SecurityAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.SecurityAM";

    /**
     * Both inputs are names rather than ObjectIDs, and failure surfaces as ActionFailedException.
     */
    public int getRightsForUserObjectName(String userName, String objectName) throws ResourceUnavailableException, ActionFailedException;
    
}
