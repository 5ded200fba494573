package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfigureHost runs in its own JVM, as users run it (it ends with System.exit).
 */
class ConfigureHostTest {

	@Test
	void secureFlagReachesAutoStartedServicesWhenASPGroupIsSame(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("hostConfig.xml");
		Files.copy(new File("004_peer/src/main/resources/hostConfig.xml").toPath(), file);
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), ConfigureHost.class.getName(), file.toString(), "127.0.0.1", "7474",
				"4444", "true", "*SAME", "RBTNETLIB").redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));

		HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.loadXML(file.toString()));
		assertTrue(config.getUseSecure());
		for (ServiceDescriptor desc : config.getServiceDescriptors()) {
			if (desc.getAutoStartup()) {
				assertTrue(desc.getUseSecure(), desc.getName());
				assertEquals("*CURUSR", desc.getASPGroupName(), desc.getName());
			}
		}
	}
}
