package com.elratia.common.core.xml;

/**
 * An object that XMLReflector writes to and reads from XML through its bean properties.
 */
public interface XMLSerializable {

	/**
	 * Names of the getter methods that XMLReflector must not call, or null.
	 */
	public String[] doNotInvoke();
}
