/*
 * Base for commands passed between peers, carrying a generated identifier and the sending peer's
 * PeerID.
 */
package com.elratia.common.tl.processor;

import com.elratia.common.tl.IDFactory;
import com.elratia.common.tl.PeerID;

import java.io.Serializable;

public abstract class Command implements Processable, Serializable {

	/**
	 * Package-private so CommandResponse can overwrite it with a response identifier.
	 */
	String arbitraryID = IDFactory.nextCommandID();
	private PeerID source;

	public String getArbitraryID() {
		return arbitraryID;
	}

	public PeerID getSource() {
		return source;
	}

	/**
	 * @param desc The source to set.
	 */
	public void setSource(PeerID desc) {
		this.source = desc;
	}
}
