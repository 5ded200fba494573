/*
 * Carries a pair of identifiers, old and new, on a GenericEvent; the two-argument constructor sets
 * both, while the no-argument constructor leaves both null, so either getter can return null.
 */
package com.elratia.network.core.util;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.event.GenericEvent;

/**
 * ReRegistrationEvent - Raised after re-registration has occurred, carrying
 * the old and new instance identifiers.
 *
 */
public class ReRegistrationEvent extends GenericEvent {

	private static final long serialVersionUID = -5373124739345134655L;

	private BasicIdentifier oldInstanceID;
	private BasicIdentifier newInstanceID;

	public ReRegistrationEvent() { }

	/**
	 * Stores the given identifiers as passed, with no null checks.
	 */
	public ReRegistrationEvent(BasicIdentifier oldInstanceID, BasicIdentifier newInstanceID) {
		this.oldInstanceID = oldInstanceID;
		this.newInstanceID = newInstanceID;
	}

	public BasicIdentifier getOldInstanceID() {
		return oldInstanceID;
	}

	public BasicIdentifier getNewInstanceID() {
		return newInstanceID;
	}
}
