package com.elratia.network.core.util;

import com.elratia.common.core.event.GenericEvent;

/**
 * Event indicating that configuration data has been synchronized.
 * 
 */
public class ConfigurationSynchronizationEvent extends GenericEvent {

	/**
	 * Carries no data. Receiving the event is itself the notification.
	 */
	private static final long serialVersionUID = -8985236806302075281L;

	/**
	 * Fixed text, since the event has no fields to show.
	 */
	public String toString() {
		return "Configuration synchronized.";
	}
}
