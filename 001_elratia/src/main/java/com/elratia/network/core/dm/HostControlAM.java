/*
 * Declares starting and stopping the host. Both return nothing, so callers learn of a failure or a
 * lack of authorization only through ActionFailedException or NotAuthorizedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotAuthorizedException;

public interface HostControlAM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.HostControlAM";

    public abstract void startHost() throws ActionFailedException, NotAuthorizedException;

    public abstract void stopHost() throws ActionFailedException, NotAuthorizedException;
}
