package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.module.HostNotificationServerThread;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WakeupHostPacketDistribution, run as users run it, reaches the host's notification thread on
 * loopback and is answered OK.
 */
class HostNotificationTest {

	@Test
	void wakeupToolGetsOkFromNotificationThread(@TempDir Path dir) throws Exception {
		int port;
		// Port 0 asks the system for a free port; it is released at once so the notification
		// thread can bind it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		HostConfig config = new HostConfig();
		config.setNotificationPort(port);
		// HostPeer.createHost needs the IBM i (licence manager); its own constructor, on the code's
		// placeholder port -1234, listens nowhere and keeps the config the thread reads.
		Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
		constructor.setAccessible(true);
		HostPeer peer = constructor.newInstance(PeerDescriptor.createLocalPeerDescriptor(-1234, PeerDescriptor.HOST), config);
		HostNotificationServerThread server = new HostNotificationServerThread(peer, "TEST", null, null, null, null, null, null, null, null,
				null, null, null);
		server.start();
		try {
			// Waits up to about 5 seconds (100 tries, 50 ms apart) for the thread to accept
			// connections; after that the tool runs anyway and the assertions report what
			// happened.
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("localhost", port)) {
					break;
				} catch (java.io.IOException notYet) {
					Thread.sleep(50);
				}
			}
			Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					WakeupHostPacketDistribution.class.getName(), String.valueOf(port)).redirectErrorStream(true)
					.redirectOutput(dir.resolve("out").toFile()).start();
			// The client waits for each reply without a timeout, so a missing answer is ended here.
			boolean ended = tool.waitFor(30, TimeUnit.SECONDS);
			// Has no effect when the tool has already exited; otherwise it ends a client left
			// waiting.
			tool.destroyForcibly();
			String output = Files.readString(dir.resolve("out"));
			// The tool's output is the failure message, so a hang or error shows what was
			// exchanged.
			assertTrue(ended, output);
			assertTrue(output.contains("Sending: WAKEUP-PACKET-DISTRIBUTION"), output);
			assertTrue(output.contains("Received: OK"), output);
			assertTrue(output.contains("Received: BYE"), output);
		} finally {
			server.shutdown();
		}
	}
}
