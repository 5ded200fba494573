package com.elratia.common.client.components;

import com.elratia.common.core.event.GenericEvent;

/**
 * Event asking its listeners to reload what they show.
 */
public class RefreshEvent extends GenericEvent
{
	/**
	 * Carries no data of its own; receiving the event is the request.
	 */
	private static final long serialVersionUID = 1L;
}
