package com.elratia.common.server.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.server.busobj.Server;

import java.io.IOException;

/**
 * Describes the machine a peer runs on; registered as "COMMON.ServerInfoDM".
 */
public interface ServerInfoDM extends IAbstractManager {

	/**
	 * Returns the description of the machine this manager runs on, for the given identity.
	 */
	public Server getServerInfo(UserIdentity identity) throws IOException;
}
