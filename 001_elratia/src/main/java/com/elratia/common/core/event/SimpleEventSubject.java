package com.elratia.common.core.event;

/**
 * Sends events to the listeners added to it.
 */
public interface SimpleEventSubject {

	/**
	 * A listener not added here gets null back from removeListener.
	 */
	public void addListener(SimpleEventListener l);

	/**
	 * Removes the listener and returns it, or null when it was not added.
	 */
	public SimpleEventListener removeListener(SimpleEventListener l);
}
