/*
 * Runs the configuration tools and the peer starters as separate JVM processes and checks their
 * effects. run starts a main class with this JVM's java binary, library path and class path, with
 * the temporary directory as working directory. It sends all output to the file "out" there and
 * waits up to 120 seconds. The tests check what ConfigureNode and ConfigureHost write, what
 * StartNode prints when the network module descriptors are removed from its config, and
 * StartHost's exit codes.
 */
package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.module.ModuleDescriptor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration tools and StartHost run as users run them, each in its own JVM (they end
 * with System.exit).
 */
class PeerToolsTest {

	/**
	 * Appends the arguments after the class name. The test fails if the process is still running
	 * after 120 seconds. The returned process has ended, so exitValue can be read.
	 */
	private static Process run(Path dir, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		command.addAll(Arrays.asList(args));
		// The output goes to the file "out" in dir, for the tests that read it.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out").toFile()).start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		return process;
	}

	private static NodeConfig readNode(Path file) throws Exception {
		return (NodeConfig) XMLReflector.readObject(XMLUtil.loadXML(file.toString()));
	}

	@Test
	void configureNodeWritesNewConfigThenChangesOnlyWhatIsGiven(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("nodeConfig.xml");
		run(dir, ConfigureNode.class, file.toString(), "127.0.0.1", "7474", "*NONE", "7474", "127.0.0.1", "7473", "4443", "false",
				"*SYSBAS", "RBTNETNODE");
		NodeConfig first = readNode(file);
		assertTrue(first.getPrimaryHost().getAddresses().length > 0);
		assertEquals(7474, first.getPrimaryHost().getPort());
		assertEquals(7473, first.getListenPort());
		assertEquals(4443, first.getNotificationPort());
		assertEquals("*SYSBAS", first.getASPGroupName());

		// Read against the first run: "*SAME" keeps the address, 7575 replaces the primary host
		// port, the two -1 values keep listen port 7473 and notify port 4443, and the two later
		// "*SAME" values keep the secure flag and the ASP group *SYSBAS.
		run(dir, ConfigureNode.class, file.toString(), "*SAME", "7575", "*NONE", "7474", "127.0.0.1", "-1", "-1", "*SAME", "*SAME",
				"RBTNETNODE");
		NodeConfig second = readNode(file);
		assertEquals(first.getPrimaryHost().getAddresses()[0], second.getPrimaryHost().getAddresses()[0]);
		assertEquals(7575, second.getPrimaryHost().getPort());
		assertEquals(7473, second.getListenPort());
		assertEquals(4443, second.getNotificationPort());
		assertEquals("*SYSBAS", second.getASPGroupName());
		assertEquals(first.getUseSecure(), second.getUseSecure());
	}

	@Test
	void configureHostSetsTheSecureFlagOnAutoStartedServicesWhenTheirASPGroupIsSame(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("hostConfig.xml");
		// This relative path is resolved against the test JVM's working directory, not against
		// dir.
		Files.copy(new File("004_peer/src/main/resources/hostConfig.xml").toPath(), file);
		run(dir, ConfigureHost.class, file.toString(), "127.0.0.1", "7474", "4444", "true", "*SAME", "RBTNETLIB");

		HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.loadXML(file.toString()));
		assertTrue(config.getUseSecure());
		// Only auto-started services are checked. Each failure message names its service, and each
		// one must come out secure with ASP group *CURUSR.
		for (ServiceDescriptor desc : config.getServiceDescriptors()) {
			if (desc.getAutoStartup()) {
				assertTrue(desc.getUseSecure(), desc.getName());
				assertEquals("*CURUSR", desc.getASPGroupName(), desc.getName());
			}
		}
	}

	@Test
	void startNodeMakesTheNetworkModuleDescriptorAConfigLacks(@TempDir Path dir) throws Exception {
		int listenPort;
		int notifyPort;
		// Both sockets close when the block ends, so the Node can bind to the ports found here.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			listenPort = a.getLocalPort();
			notifyPort = b.getLocalPort();
		}
		Path file = dir.resolve("nodeConfig.xml");
		run(dir, ConfigureNode.class, file.toString(), "127.0.0.1", "7474", "*NONE", "7474", "127.0.0.1", String.valueOf(listenPort),
				String.valueOf(notifyPort), "false", "*SYSBAS", "RBTNETNODE");
		NodeConfig config = readNode(file);
		// The network descriptors are removed and the config is written back, so StartNode must
		// create the descriptor itself.
		for (ModuleDescriptor md : config.getModuleDescriptorsForProduct("network")) {
			config.removeModuleDescriptor(md);
		}
		XMLUtil.writeXML(XMLReflector.writeObject(config), file.toString());

		// Linux path: no IBM i services, so the Node goes on to load its modules (and stops later,
		// at the licence check of the network module's managers).
		run(dir, StartNode.class, file.toString());
		// Reads the combined output and error that run redirected to "out".
		String output = Files.readString(dir.resolve("out"));
		assertFalse(output.contains("ClassCastException"), output);
		assertTrue(output.contains("Unable to start the Node Peer"), output);
	}

	@Test
	void startHostExitsWithItsCodeForMissingOrEmptyConfig(@TempDir Path dir) throws Exception {
		// The process exit status keeps only the low 8 bits, so each StartHost code is masked with
		// 0xff before comparing. For example, a code of -1 would be seen as 255.
		assertEquals(StartHost.CONFIG_FILE_NOT_FOUND & 0xff, run(dir, StartHost.class, "missing.xml").exitValue());
		// The file exists but is empty, which should give the load error rather than the not-found
		// code.
		Files.createFile(dir.resolve("empty.xml"));
		assertEquals(StartHost.UNABLE_TO_LOAD_CONFIG_FILE & 0xff, run(dir, StartHost.class, "empty.xml").exitValue());
	}
}
