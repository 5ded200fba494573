package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;

/**
 * Fired when a product instance has registered with this peer.
 */
public class ProductRegisteredEvent extends GenericEvent
{
	private static final long serialVersionUID = -1520103102622596519L;

	@Override
	public String toString()
	{
		// Fixed text: the event carries no data naming the product.
		return "Product registered";
	}
}
