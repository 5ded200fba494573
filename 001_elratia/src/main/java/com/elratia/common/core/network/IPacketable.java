package com.elratia.common.core.network;

import java.util.Properties;

/**
 * An object that can travel as the payload of a packet element. The payload is stored
 * Java-serialized, so an implementation must be Serializable too.
 */
public interface IPacketable {

	/**
	 * Returns the description stored with the packet element.
	 */
	public String getPacketElementDescription();

	/**
	 * Returns the properties stored with the packet element, shown on its properties panel.
	 */
	public Properties getPacketElementProperties();
}
