/*
 * Wraps another event together with the descriptor of the peer it came from, so a receiver can
 * unpack both. Both are null after the no-argument constructor, and toString shows both separated
 * by a tab.
 */
package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.tl.PeerDescriptor;

public class RemotePeerEvent extends GenericEvent
{
	private static final long serialVersionUID = -2268271968130995280L;

	private PeerDescriptor who;
	private GenericEvent what;

	public RemotePeerEvent()
	{
	}

	public RemotePeerEvent(PeerDescriptor source, GenericEvent event)
	{
		this.who = source;
		this.what = event;
	}

	public PeerDescriptor getSource()
	{
		return this.who;
	}

	public GenericEvent getEvent()
	{
		return this.what;
	}

	@Override
	public String toString()
	{
		return "Remote Peer Event " + "source: " + this.who + " \t Type: " + this.what;
	}
}
