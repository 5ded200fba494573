package com.elratia.common.core.access;

import com.elratia.common.core.busobj.BasicIdentifier;

/**
 * Finds managers that do not live in this program, for example those of another peer.
 */
public interface ManagerRegistryPlugin {

	/**
	 * Throws ManagerNotFoundException when no manager under prefix is found for id.
	 */
	public IAbstractManager lookupManager(BasicIdentifier id, String prefix, ClassLoader classloader)
			throws ManagerNotFoundException;
}
