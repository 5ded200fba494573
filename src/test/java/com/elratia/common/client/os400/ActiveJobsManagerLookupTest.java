package com.elratia.common.client.os400;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.as400.access.OS400JobDMAS400;
import com.elratia.common.as400.dm.OS400JobDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.HeavyweightPeerConfig;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;
import com.elratia.common.tl.module.ModuleDescriptor;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * Work with Active Jobs: the client looks up the Host's "COMMON.OS400JobDM" over the transport
 * layer and uses the proxy both as the job manager and as its table's producer.
 */
class ActiveJobsManagerLookupTest {

	@Test
	void remoteJobManagerIsAlsoTheTableProducer() throws Exception {
		PeerDescriptor descriptor = new PeerDescriptor("127.0.0.1", Peer.testOpenSocket(0), PeerDescriptor.HOST, "Linux");
		HeavyweightPeerConfig config = new HeavyweightPeerConfig();
		ModuleDescriptor transport = new ModuleDescriptor();
		transport.setProductName("transport");
		config.addModuleDescriptor(transport);
		HeavyweightPeer host = new HeavyweightPeer(descriptor, "host", config) {
		};
		SimplePeer client = null;
		try {
			host.setConfigPath(HeavyweightPeer.NO_CONFIG_PATH);
			// The path is relative to the working directory, so the module jar must already be
			// built under target/modules.
			host.jarFileUpdated(new File("target/modules/transport-module.jar").getAbsolutePath());
			// As CommonPCMLLoader registers it on the Host; no IBM i call is made until a list is read.
			ManagerRegistry.registerManager(new OS400JobDMAS400("AS400_POOL", "COMMON.OS400JobDM"));

			client = SimplePeer.createAnInstance();
			PeerID hostID = client.connectToPeer(descriptor, null);
			// Set after connecting, so lookups by hostID go to the host over the transport layer.
			ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(client));

			// The two casts of WorkActiveJobsFrame.constructFrame.
			Object mgr = ManagerRegistry.getManagerStartsWith(hostID, "COMMON.OS400JobDM");
			// A proxy shows the lookup came over the transport layer rather than returning the
			// local instance.
			assertTrue(Proxy.isProxyClass(mgr.getClass()));
			// Answered by the host's manager through the proxy. It reads no job list.
			assertEquals(15, ((OS400JobDM) mgr).getSortFields().length);
			// The same proxy must also pass as a DataSetProducer, or the frame's second cast
			// fails.
			assertTrue(mgr instanceof DataSetProducer);
		} finally {
			// client stays null if setup failed before it was created.
			if (client != null) {
				client.shutdown();
			}
			host.shutdown();
		}
	}
}
