package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.server.auth.AbstractLoginHandlerAM;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client of the built GUI's release connects to a Host whose network module is the built
 * network-module.jar, and gets past the Host's GUI-version check to the password check.
 */
class HostVersionCheckTest {

	/** The GUI's release as NETApplication reads it and NetworkServerConnection sends it. */
	private static UserCredential guiCredential(String relmod) {
		UserCredential credential = new UserCredential("USER1", "secret".toCharArray());
		credential.setUIName("NETWORK");
		credential.setUIVersion(RelMod.parse(relmod));
		return credential;
	}

	@Test
	void builtGuiReleasePassesTheHostsVersionCheck(@TempDir Path dir) throws Exception {
		String guiRelMod;
		// The path is relative to the working directory. Reading the manifest makes the test
		// follow whatever release the build stamps into the jar.
		try (JarFile gui = new JarFile("target/network-gui.jar")) {
			guiRelMod = gui.getManifest().getAttributes("com/elratia/network").getValue("Specification-Version");
		}
		// HostPeer.createHost makes the Host this way; its startup() would go on to start the
		// network module, which stops at the IBM i here, so the Host is brought to the state
		// startup() and the module leave: the built jar's module in its list (as loadAndUse makes
		// it), startup complete, and the full permissions the validation thread grants once the IBM
		// i has validated the Host's licence.
		PeerDescriptor hostDescriptor = PeerDescriptor.createLocalPeerDescriptor(Peer.testOpenSocket(0), PeerDescriptor.HOST, "127.0.0.1");
		HostConfig config = new HostConfig();
		config.setBacklogDirectory(dir.toString());
		Constructor<HostPeer> make = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
		make.setAccessible(true);
		HostPeer host = make.newInstance(hostDescriptor, config);
		SimplePeer client = SimplePeer.createAnInstance();
		try {
			Method addModule = HeavyweightPeer.class.getDeclaredMethod("addModule", Module.class);
			addModule.setAccessible(true);
			// setAccessible lets the test call addModule from outside its class.
			addModule.invoke(host, new GenericJarModule("target/modules/network-module.jar"));
			Field started = HostPeer.class.getDeclaredField("peerStartupComplete");
			started.setAccessible(true);
			started.setBoolean(host, true);
			host.setModuleStartupComplete(true);
			host.giveFullPermission();
			// In place of the IBM i's sign-on server (AS400LoginHandlerAM): one that is up and
			// refuses every password.
			ManagerRegistry.registerManager(new AbstractLoginHandlerAM("127.0.0.1") {
				@Override
				public String validateUser(String username, char[] password) {
					return "";
				}
			});

			// The check runs on the built jar's version: an older GUI (the release a GUI without
			// network-gui.jar sends) is refused by it.
			PeerConnectException old = assertThrows(PeerConnectException.class,
					() -> client.connectToPeer(hostDescriptor, guiCredential("R12M00")));
			// The same exception type is thrown for other connect failures, so the message tells
			// the version refusal apart.
			assertTrue(old.getMessage().contains("Invalid GUI version"), old.getMessage());
			// The built GUI's release passes the version check and reaches the password check.
			assertThrows(InvalidCredentialsException.class, () -> client.connectToPeer(hostDescriptor, guiCredential(guiRelMod)));
		} finally {
			// Runs even when an assertion fails, so neither peer is left with an open socket for
			// later tests.
			client.shutdown();
			host.shutdown();
		}
	}
}
