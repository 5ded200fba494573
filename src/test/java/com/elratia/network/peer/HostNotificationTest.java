package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.network.module.HostNotificationServerThread;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * A tool's one-line command reaches the host's notification thread on 127.0.0.1 and is answered
 * OK; a command the protocol does not know is not, and the connection goes on serving.
 */
class HostNotificationTest {

	/**
	 * The notification thread only asks its peer for the config; a full Host start needs the IBM
	 * i, so the peer is allocated without running its constructor.
	 */
	private static HostPeer peerWithConfig(HostConfig config) throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		HostPeer peer = (HostPeer) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, HostPeer.class);
		Field configField = com.elratia.common.tl.HeavyweightPeer.class.getDeclaredField("config");
		configField.setAccessible(true);
		configField.set(peer, config);
		return peer;
	}

	@Test
	void commandGetsOkAndUnknownCommandDoesNot() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		HostConfig config = new HostConfig();
		config.setNotificationPort(port);
		HostNotificationServerThread server = new HostNotificationServerThread(peerWithConfig(config), "TEST", null, null, null, null, null,
				null, null, null, null, null, null);
		server.start();
		try {
			waitForListener(port);

			PrintStream original = System.out;
			ByteArrayOutputStream captured = new ByteArrayOutputStream();
			System.setOut(new PrintStream(captured, true));
			try {
				new HostNotificationClient(port).wakeupPacketDistribution();
			} finally {
				System.setOut(original);
			}
			String output = captured.toString();
			assertTrue(output.contains("Sending: WAKEUP-PACKET-DISTRIBUTION"), output);
			assertTrue(output.contains("Received: OK"), output);
			assertTrue(output.contains("Received: BYE"), output);

			try (Socket socket = new Socket("127.0.0.1", port)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				socket.setSoTimeout(5000);
				assertEquals("HELLO", in.readLine());
				out.println("WAKEUP-NOTHING");
				assertNotEquals("OK", in.readLine());
				// The connection still serves after the unknown command.
				out.println("QUIT");
				assertEquals("BYE", in.readLine());
			}
		} finally {
			server.shutdown();
		}
	}

	private static void waitForListener(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.getOutputStream().write("QUIT\n".getBytes());
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(50);
			}
		}
	}
}
