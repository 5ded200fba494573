package com.elratia.common.core.access;

/**
 * Creates a set of managers and registers them in the ManagerRegistry, and removes them again.
 */
public interface ManagerLoader {

	/**
	 * Creates and registers every manager of this loader in the ManagerRegistry.
	 */
	public void loadAll() throws ResourceUnavailableException;

	public void unloadAll() throws ResourceUnavailableException;

	/**
	 * Tells the loader where it runs: 1 on a host, 2 on a node.
	 */
	public void setEnvironment(int environment);
}
