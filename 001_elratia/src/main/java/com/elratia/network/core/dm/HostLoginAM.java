/*
 * Declares reading and writing of login details through a SecuritySetup object.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.SecuritySetup;

public interface HostLoginAM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.HostLoginAM";

    /**
     * Both methods return void and take the same SecuritySetup type, so any details that are read
     * can reach the caller only through the object passed in or through an exception.
     */
    public abstract void getLoginDetails(SecuritySetup loginSettings) throws ResourceUnavailableException,
        ActionFailedException;

    public abstract void setLoginDetails(SecuritySetup loginSettings) throws ResourceUnavailableException,
        ActionFailedException;
}
