package com.elratia.common.tl.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Lists the Nodes known to a Host together with their runtime state.
 */
public interface RuntimeNodeProxyDM extends IAbstractManager
{
	RuntimeNodeProxy[] getList(boolean includeRemote) throws ResourceUnavailableException;

	/**
	 * Like getList(includeRemote), but limited to the Nodes of the named product.
	 */
	RuntimeNodeProxy[] getList(boolean includeRemote, String productName) throws ResourceUnavailableException;
}
