package com.elratia.common.core.access;

/**
 * Base of the manager loaders.  The environment tells the loader where it runs: 1 on a host,
 * 2 on a node, 0 when it is not set.
 */
public abstract class AbstractManagerLoader implements ManagerLoader {

	/**
	 * Zero until setEnvironment is called; the value is not range-checked.
	 */
	private int environment;

	public int getEnvironment() {
		return environment;
	}

	public void setEnvironment(int environment) {
		this.environment = environment;
	}
}
