package com.elratia.common.core.busobj;

/**
 * An object that carries the identifier of what it stands for.
 */
public interface Identifiable {

	/**
	 * Identifiers compare by their key, so equal identifiers stand for the same thing.
	 */
	public BasicIdentifier getIdentifier();

	public void setIdentifier(BasicIdentifier id);
}
