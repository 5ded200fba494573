package com.elratia.common.tl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.util.DurableQueue;
import com.elratia.common.tl.processor.impl.PingCommand;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Host keeps the envelopes it could not deliver in a backlog queue file per destination; after a
 * restart, new envelopes for that destination join the queue found on disk, behind the old ones.
 */
class BacklogQueueTest {

	@TempDir
	Path backlogDir;

	/**
	 * The ping's sequence number tells the envelopes apart when they are read back from the queue.
	 */
	private static Envelope envelopeTo(PeerID destination, PeerID source, long sequence) {
		Envelope env = new Envelope();
		env.setDestination(destination);
		env.setSource(source);
		PingCommand ping = new PingCommand(sequence);
		ping.setSource(source);
		env.setPayload(ping);
		return env;
	}

	@Test
	void newEnvelopesJoinTheBacklogLeftByTheLastRun() throws Exception {
		// The .invalid top-level domain is reserved and never resolves, so envelopes for this node
		// cannot be delivered.
		PeerID away = PeerID.createPeerID("away-hardware", "away",
				new PeerDescriptor("away.invalid", 7473, PeerDescriptor.NODE, "OS/400"));
		PeerID lastRun = PeerID.createPeerID("host-hardware", "last run",
				new PeerDescriptor("host.invalid", 7474, PeerDescriptor.HOST, "OS/400"));

		// what the last run left: one envelope for the unreachable node
		DurableQueue left = new DurableQueue(backlogDir.resolve("left.q").toString());
		left.push(envelopeTo(away, lastRun, 1));
		// Closed so the file is complete before the host looks for it at startup.
		left.close();

		HeavyweightPeerConfig config = new HeavyweightPeerConfig();
		config.setBacklogDirectory(backlogDir.toString());
		int port = Peer.testOpenSocket(0);
		HeavyweightPeer host = new HeavyweightPeer(new PeerDescriptor("127.0.0.1", port, PeerDescriptor.HOST, "Linux"),
				"host", config) {
			// No modules are loaded, so startup does little beyond opening the socket and the
			// backlog directory.
			@Override
			protected void loadAllDefinedModules() {
			}
		};
		host.setConfigPath(HeavyweightPeer.NO_CONFIG_PATH);
		try {
			host.startup();
			host.sendAndGuaranteeDelivery(envelopeTo(away, host.getRemotePeerID(), 2));

			// Exactly one .q file means the host appended to left.q instead of starting a queue
			// file of its own.
			File[] queues = backlogDir.toFile().listFiles((dir, name) -> name.endsWith(".q"));
			assertEquals(1, queues.length, "one backlog queue for the node");
			DurableQueue queue = new DurableQueue(queues[0].getAbsolutePath());
			// Sequence 1 from the last run comes out before 2 from this one: the old envelopes
			// stay in front.
			assertEquals(1, ((PingCommand) ((Envelope) queue.pop()).getPayload()).getSequence());
			assertEquals(2, ((PingCommand) ((Envelope) queue.pop()).getPayload()).getSequence());
			queue.close();
		} finally {
			host.shutdown();
		}
	}
}
