package com.elratia.common.core.event;

/**
 * Receives the events of a SimpleEventSubject.
 */
public interface SimpleEventListener {

	/**
	 * Gets every event of the subject, ShutdownEvent included; test the type.
	 */
	public void serviceEvent(GenericEvent ev);
}
