/*
 * Starts one HeavyweightPeer server on a free loopback port, which loads the transport module from
 * a jar built in a temporary directory, and one SimplePeer client, both kept in static fields for
 * all tests and shut down after them. The server accepts a connect request only with the shared
 * secret. The tests check that the module was loaded, that a ping gets a response with its
 * sequence, that a manager registered in this JVM is reached through a proxy over the connection,
 * and that a connect fails when either side rejects the other's credentials. The ping and manager
 * tests each connect by themselves rather than relying on an earlier test having done so.
 */
package com.elratia.common.tl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ManagerRegistryPlugin;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.processor.impl.PingCommand;
import com.elratia.common.tl.processor.impl.PingResponse;
import com.elratia.transport.moduleimpl.TransportModuleImpl;
import com.elratia.transport.moduleimpl.processor.LingeringObjectProcessor;
import com.elratia.transport.moduleimpl.processor.PeerDisconnectProcessor;
import com.elratia.transport.moduleimpl.processor.PingProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Host-like HeavyweightPeer that loads the transport module from a module jar, and a client
 * SimplePeer, talking over a socket on 127.0.0.1.
 */
class PeerConnectionTest {

	/**
	 * The server's credentials check and every client that should get in use this same value.
	 */
	private static final String SECRET = "secret";

	/**
	 * Static, so one directory serves the whole class; buildTransportJar writes into it from the
	 * static setup.
	 */
	@TempDir
	static Path tempDir;

	/**
	 * Shared across tests and only shut down in stopPeers.
	 */
	static HeavyweightPeer server;
	static SimplePeer client;
	static PeerDescriptor serverDescriptor;

	/** A manager that only the server's side can answer for. */
	public interface EchoAM extends IAbstractManager {
		String echo(String s);
	}

	/**
	 * echo upper-cases its argument and appends the owner's instance identifier, so the result
	 * shows whose implementation ran: "hello" with owner "server" gives "HELLO@server".
	 */
	public static class EchoAMImpl extends AbstractManager implements EchoAM {
		private final PeerID owner;

		EchoAMImpl(PeerID owner) {
			this.owner = owner;
			// The remote lookup in remoteManagerCallRunsOnTheOtherPeer finds the manager by this
			// name as a prefix.
			setName("TEST.EchoAM");
		}

		@Override
		public String echo(String s) {
			return s.toUpperCase() + "@" + owner.getInstanceIdentifier();
		}
	}

	@BeforeAll
	static void startPeers() throws Exception {
		int port = Peer.testOpenSocket(0);
		serverDescriptor = new PeerDescriptor("127.0.0.1", port, PeerDescriptor.HOST, "Linux");

		HeavyweightPeerConfig config = new HeavyweightPeerConfig();
		ModuleDescriptor transport = new ModuleDescriptor();
		transport.setProductName("transport");
		config.addModuleDescriptor(transport);

		// Any connect request whose credentials are not exactly SECRET, including null, is refused
		// with InvalidCredentialsException.
		server = new HeavyweightPeer(serverDescriptor, "server", config) {
			@Override
			protected void checkCredentials(ConnectRequest cr) throws PeerConnectException, InvalidCredentialsException {
				if (!SECRET.equals(cr.getCredentials())) {
					throw new InvalidCredentialsException("Unknown credentials");
				}
			}
		};
		server.setConfigPath(HeavyweightPeer.NO_CONFIG_PATH);
		// The jar's Module-Name matches the product name of the module descriptor added to the
		// config above.
		server.jarFileUpdated(buildTransportJar().getAbsolutePath());

		client = SimplePeer.createAnInstance();
	}

	@AfterAll
	static void stopPeers() {
		// Either peer may be null if startPeers failed partway, so each is shut down only if it
		// was created.
		if (client != null) {
			client.shutdown();
		}
		if (server != null) {
			server.shutdown();
		}
	}

	/** The jar the peers' build makes: the transport classes and the manifest section GenericJarModule reads. */
	static File buildTransportJar() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes section = new Attributes();
		section.putValue("Module-Name", "transport");
		section.putValue("Module-Version", "1.0");
		section.putValue("Module-Init-Class", TransportModuleImpl.class.getName());
		// Module-Init-Class names the class started when the module loads;
		// moduleJarIsLoadedAndItsInitClassStarted checks the managers it registers.
		manifest.getEntries().put("Help/Systems", section);

		File jar = tempDir.resolve("transport-module1.0.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			Class<?>[] classes = { TransportModuleImpl.class, PingProcessor.class, PeerDisconnectProcessor.class,
					LingeringObjectProcessor.class };
			for (Class<?> c : classes) {
				// A class name becomes its resource path, e.g. a.b.C turns into a/b/C.class, which
				// is both the jar entry name and the classpath resource it is copied from.
				String name = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		}
		return jar;
	}

	@Test
	void moduleJarIsLoadedAndItsInitClassStarted() {
		boolean found = false;
		for (Module module : server.listModules()) {
			// found stays true once any module in the list is named transport.
			found |= "transport".equals(module.getName());
		}
		assertTrue(found, "the transport module is in use");
		assertNotNull(ManagerRegistry.getManager("PEER.PeerInfoManager"), "TransportModuleImpl registered its managers");
	}

	@Test
	void peersConnectAndAnswerAPing() throws Exception {
		PeerID serverID = client.connectToPeer(serverDescriptor, SECRET);
		// The ID returned by the connect must be the server's own PeerID, so replies can be
		// addressed back by it.
		assertEquals(server.getRemotePeerID(), serverID);

		Envelope env = new Envelope();
		env.setDestination(serverID);
		// The sequence number is echoed in the response, which is how the assertion below ties the
		// reply to this ping.
		PingCommand ping = new PingCommand(4711);
		ping.setSource(client.getRemotePeerID());
		env.setPayload(ping);

		Envelope reply = client.sendEnvelopeAndWait(env, 20000);
		assertNotNull(reply, "the server answered in time");
		PingResponse response = (PingResponse) reply.getPayload();
		assertEquals(4711, response.getSequence());
	}

	@Test
	void remoteManagerCallRunsOnTheOtherPeer() throws Exception {
		// Registered before the connect, so the server side has the manager when the proxy's call
		// arrives.
		ManagerRegistry.registerManager(new EchoAMImpl(server.getRemotePeerID()));
		PeerID serverID = client.connectToPeer(serverDescriptor, SECRET);

		// As NETApplication joins it: the registry asks the plugin, which builds a TLManagerFactory proxy.
		ManagerRegistryPlugin previous = ManagerRegistry.getPlugin();
		ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(client));
		try {
			EchoAM proxy = (EchoAM) ManagerRegistry.getManagerStartsWith(serverID, "TEST.EchoAM");
			// A proxy class here proves the call went through the plugin's remote path, not
			// straight to the registered EchoAMImpl instance.
			assertTrue(Proxy.isProxyClass(proxy.getClass()));
			assertEquals("HELLO@server", proxy.echo("hello"));
		} finally {
			ManagerRegistry.setPlugin(previous);
		}
	}

	@Test
	void connectWithBadCredentialsIsRefused() throws Exception {
		// A separate peer keeps the shared client's routing table and connection untouched by the
		// refusal.
		SimplePeer stranger = SimplePeer.createAnInstance();
		try {
			assertThrows(InvalidCredentialsException.class, () -> stranger.connectToPeer(serverDescriptor, "guess"));
			// An empty routing table shows the refused connect left no peer entry behind.
			assertEquals(0, stranger.getPeersFromRoutingTable().length);
		} finally {
			stranger.shutdown();
		}
	}

	@Test
	void connectIsRefusedWhenWeRejectTheirCredentials() throws Exception {
		// the server accepts us, but we reject the server's own connect request
		SimplePeer wary = new SimplePeer() {
			@Override
			protected void checkCredentials(ConnectRequest cr) throws PeerConnectException, InvalidCredentialsException {
				throw new InvalidCredentialsException("Not trusted");
			}
		};
		// This subclass is built with new, so it is started explicitly before it can connect.
		wary.startup();
		try {
			// The server accepts SECRET, so the refusal can only come from wary's own check.
			assertThrows(InvalidCredentialsException.class, () -> wary.connectToPeer(serverDescriptor, SECRET));
			assertEquals(0, wary.getPeersFromRoutingTable().length);
		} finally {
			wary.shutdown();
		}
	}
}
