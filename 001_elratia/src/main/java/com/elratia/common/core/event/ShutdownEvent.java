package com.elratia.common.core.event;

/**
 * Tells the listeners of an EventQueue that it shuts down; the queue ends once it is empty.
 */
public class ShutdownEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// Every ShutdownEvent gives the same text; the event carries no data.
		return "Shutdown.";
	}
}
