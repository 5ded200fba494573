/*
 * Checks that resetLoggingLevel applies a log4j.rootLogger setting that holds only a level. The
 * root logger is first raised to DEBUG, then reset from a config holding INFO, and must end at
 * INFO. Its earlier level is restored in finally so that later tests see unchanged logging.
 */
package com.elratia.network.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.tl.PeerDescriptor;

import java.lang.reflect.Constructor;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.junit.jupiter.api.Test;

class HostPeerTest {

	@Test
	void rootLoggerSettingOfOnlyALevelIsApplied() throws Exception {
		// PeerInfoManager stores the level alone when the config had no rootLogger entry.
		HostConfig config = new HostConfig();
		config.addLog4jSetting(new ObjectPair("log4j.rootLogger", "INFO"));
		// HostPeer.createHost needs the IBM i; its own constructor, on the code's placeholder port
		// -1234, listens nowhere.
		Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
		constructor.setAccessible(true);
		HostPeer peer = constructor.newInstance(PeerDescriptor.createLocalPeerDescriptor(-1234, PeerDescriptor.HOST), config);

		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		LoggerConfig root = ctx.getConfiguration().getRootLogger();
		Level before = root.getLevel();
		try {
			// DEBUG differs from the configured INFO, so an INFO result shows the reset changed
			// the level.
			root.setLevel(Level.DEBUG);
			// Pushes the changed root config out to the loggers already created.
			ctx.updateLoggers();
			peer.resetLoggingLevel(config);
			assertEquals(Level.INFO, root.getLevel());
		} finally {
			root.setLevel(before);
			ctx.updateLoggers();
		}
	}
}
