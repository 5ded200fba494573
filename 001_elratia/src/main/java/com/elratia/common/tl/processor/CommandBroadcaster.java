package com.elratia.common.tl.processor;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Sends a command to every peer in the local routing table that has not already been notified.
public class CommandBroadcaster extends Thread {
	/**
	 * The local <code>Peer</code> used to send the commands and
	 * to provide the list of peers to propagate to.
	 */
	private Peer localPeer;

	/**
	 * The command to propagate to other peers.
	 */
	private Command command;

	/**
	 * The complete set of peers, from the routing table.
	 */
	private PeerID[] recipientArray;

	/**
	 * The PeerID that identifies the local <code>Peer</code>.
	 */
	private PeerID localPeerID;

	/**
	 * The number of hops to set on the <code>Envelope</code>. This
	 * essentially limits how far out the cascade will go.
	 */
	private int hopCount;

	/**
	 * The list of PeerID objects to ignore. This includes the local
	 * peer and the peers passed in as already notified, which may
	 * be null.
	 */
	private List<PeerID> alreadyNotifiedList;
	private static final Logger logger = LogManager.getLogger(CommandBroadcaster.class);

	/**
	 * The routing table is read once here, so peers added later are not reached by this broadcast.
	 */
	public CommandBroadcaster(Peer peer, Command cmd, int remainingHops, PeerID[] peersToIgnore) {
		this.localPeer = peer;
		this.command = cmd;
		this.localPeerID = peer.getRemotePeerID();
		this.recipientArray = peer.getPeersFromRoutingTable();
		this.hopCount = remainingHops;

		alreadyNotifiedList = new ArrayList<PeerID>();
		// The local peer is always on the ignore list, so the command is never sent back to its
		// sender.
		alreadyNotifiedList.add(this.localPeerID); // Do not send the command to ourselves.

		// A null or empty ignore array just means only the local peer is skipped.
		if (peersToIgnore != null && peersToIgnore.length > 0)
			this.alreadyNotifiedList.addAll(Arrays.asList(peersToIgnore));
	}

	public void run() {
		// The thread name includes the command so a stuck broadcast can be identified in a thread
		// dump.
		setName("Broadcasting command " + this.command);

		for (int i = 0; i < recipientArray.length; i++) {
			PeerID nextPeer = recipientArray[i];

			if (alreadyNotifiedList.contains(nextPeer))
				continue;

			// Each send is isolated, so a failure to reach one peer is logged at trace level and
			// the loop carries on with the rest.
			try {
				Envelope env = new Envelope();
				env.setSource(this.localPeerID);
				env.setDestination(nextPeer);
				env.setPayload(this.command);
				env.setRemainingHops(this.hopCount);

				localPeer.sendEnvelope(env);
			} catch (Exception ex) {
				// If we can't send to one peer, oh well.
				logger.trace("Unable to broadcast command" + this.command + " to peer " + nextPeer, ex);
			}
		}
	}
}
