package com.elratia.common.core.access;

import com.elratia.common.core.util.RelMod;

/**
 * A data or access manager that is registered by name in the ManagerRegistry.
 */
public interface IAbstractManager {

	/**
	 * The name the manager is registered under.
	 */
	public String getName();

	/**
	 * Called by the ManagerRegistry when the manager is removed or replaced.
	 */
	public void managerRemoved();

	/**
	 * The manager's own release level, as distinct from getInterfaceVersion.
	 */
	public RelMod getManagerVersion();

	public RelMod getInterfaceVersion();
}
