package com.elratia.network.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * NetworkTest -n in its own JVM (it ends with System.exit), with the JNI library on
 * java.library.path as the README runs it: it finds NativeSz's natives and returns 0.
 */
class NetworkTestNativeTest {

	@Test
	void nativeCheckReturnsZero() throws Exception {
		// This runs in a child JVM because NetworkTest calls System.exit. The child gets this
		// JVM's library path and class path, so it resolves the same natives and classes.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
				NetworkTest.class.getName(), "-n").redirectErrorStream(true).start();
		// The output is read to the end before waiting, so a full pipe cannot stall the child. It
		// becomes the failure message if the exit value is not 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
	}
}
