package com.elratia.common.core.console;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.LegacyDQEntry;

/**
 * Finds the valid replies to a console message, registered by the console product as
 * "CONSOLE.ConsoleReplyOptions".
 */
public interface ConsoleReplyOptionsAM extends IAbstractManager {

	/**
	 * Returns the reply options for the message of the data queue entry, or null when it takes none.
	 */
	public String getReplyOptions(LegacyDQEntry dqEntry) throws ActionFailedException, ResourceUnavailableException;
}
