package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Sends status messages to the network product, registered as "NETWORK.StatusMessageAM".
 */
public interface StatusMessageAM extends IAbstractManager {

	public void sendStatusMessage(StatusMessage stsMsg) throws ResourceUnavailableException;
}
