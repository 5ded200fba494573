package com.elratia.network.gui.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.tl.SimplePeer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Add Host wizard: its first step refuses an empty host name, and the connection it saves
 * reads back from the connection file.
 */
class HostGuideTest {

	/**
	 * Builds the wizard without showing it, so a test can drive its steps directly. The peer and
	 * identifier are left null.
	 */
	private static HostGuide newGuide(ConnectionInfoManagerXML manager) throws Exception {
		// showHostGuide only adds the modal dialog around this constructor.
		Constructor<HostGuide> constructor = HostGuide.class.getDeclaredConstructor(ConnectionInfoManagerXML.class, SimplePeer.class,
				BasicIdentifier.class);
		// This lets the test call the constructor even when it is not public.
		constructor.setAccessible(true);
		return constructor.newInstance(manager, null, null);
	}

	@Test
	void basicHostInfoStepRefusesEmptyHostName(@TempDir Path dir) throws Exception {
		// Skipped without a display, because this step is driven through its Swing fields.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Nothing is saved in this test, so the manager gets no key.
		HostGuide guide = newGuide(new ConnectionInfoManagerXML(dir.resolve("My Network.xml").toFile(), null));

		// The host name field starts empty; saving the step is what pressing Next does.
		assertThrows(IllegalStateException.class, () -> guide.getStepAt(HostGuide.STEP_BASIC_HOST_INFO).performAction(0));
	}

	@Test
	void basicHostInfoStepKeepsSecureConnection(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		HostGuide guide = newGuide(new ConnectionInfoManagerXML(dir.resolve("My Network.xml").toFile(), null));
		ConnectionInfo host = guide.getHost();
		host.setSystemAlias("LOCAL");
		host.setSystemName("127.0.0.1");
		host.setUseSecure(true);

		// Showing the step fills its fields from the host; Next writes them back.
		HostStep010_BasicHostInfo step = (HostStep010_BasicHostInfo) guide.getStepAt(HostGuide.STEP_BASIC_HOST_INFO);
		// refresh must run first. Otherwise updateJobFromGUI reads the fields as they started and
		// writes that state back over the host's secure setting.
		step.refresh();
		step.updateJobFromGUI(host);
		assertTrue(host.getUseSecure());
	}

	@Test
	void savedConnectionReadsBack(@TempDir Path dir) throws Exception {
		File file = dir.resolve("My Network.xml").toFile();
		// This key must match the one used to read the file back below.
		HostGuide guide = newGuide(new ConnectionInfoManagerXML(file, AESUtils.init("CHANGE_ME_AESKEY")));
		ConnectionInfo host = guide.getHost();
		host.setSystemAlias("LOCAL");
		host.setSystemName("127.0.0.1");
		// The alias is validated against the file before save.
		guide.validateAlias(host.getSystemAlias());
		// save returns true on success.
		assertTrue(guide.save());

		ConnectionInfo read = new ConnectionInfoManagerXML(file, AESUtils.init("CHANGE_ME_AESKEY")).getByAlias("LOCAL");
		assertEquals("127.0.0.1", read.getSystemName());
		// The port is never set here, so 7474 is the port a new host starts with.
		assertEquals(7474, read.getPort());
		// A second host with the same alias, in any case, is refused.
		HostGuide second = newGuide(new ConnectionInfoManagerXML(file, null));
		assertThrows(IllegalArgumentException.class, () -> second.validateAlias("local"));
	}
}
