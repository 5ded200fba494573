package com.elratia.common.tl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.network.access.NetworkUnixDMLoader;

import org.junit.jupiter.api.Test;

/**
 * A peer's PeerID carries the hardware key its system is stored under, so that the lookup
 * PeerInfoManager.resolveSystem makes with the system's key finds the peer.
 */
class PeerHardwareKeyTest {

	@Test
	void systemsHardwareKeyFindsThePeer() throws Exception {
		// As a Linux peer's network module loads it, without a hwKey parameter.
		new NetworkUnixDMLoader(null, null, "RBTNETLIB", "RBTNETLIB").loadAll();
		// Read after the loader ran, so this is the key the system information manager holds.
		String systemKey = CommonMRHelper.getSystemInformationDM().getHardwareIdentifier();

		// Created after the key exists, so its PeerID is built with it.
		SimplePeer peer = SimplePeer.createAnInstance();
		try {
			PeerID[] matches = peer.searchRoutingTableFor(systemKey, null);
			// The key is the failure message, so a mismatch shows which key was searched.
			assertEquals(1, matches.length, systemKey);
			assertEquals(peer.getRemotePeerID(), matches[0]);
		} finally {
			peer.shutdown();
		}
	}
}
