package com.elratia.network.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.util.RelMod;
import com.elratia.network.gui.ConnectedPeerID;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The software update check: a Host's newer GUI release is offered for install, an older one is not.
 */
class GuiUpdateDecisionTest {

	@Test
	void newerRemoteReleaseIsOfferedAndOlderIsNot(@TempDir Path dir) throws Exception {
		NETExplorerFrame frame = new NETExplorerFrame(dir.resolve("My Network.xml").toString());
		// R13M00 is the running GUI release that each remote release is compared with.
		frame.setGuiRelMod("R13M00");
		// No connected hosts: the quiet check ends when its timer fires.
		GuiUpdater updater = new GuiUpdater(frame, new ConnectedPeerID[0], false, 500);

		// One host's answer, filled in as GuiUpdateDetector fills it from the Host's gui.relmod.
		GuiUpdater.UpdateInfo info = updater.new UpdateInfo(null);
		info.cutoffRelMod = RelMod.parse("R12M00");
		info.downloadFileName = "network-gui.jar";
		// Set as after a host has answered.
		info.infoFetched = true;

		// R13M01 is above R13M00, so it can be installed.
		info.remoteRelMod = RelMod.parse("R13M01");
		assertTrue(info.canBeInstalled());
		// R12M09 is below the running R13M00, so it is refused as a previous version.
		info.remoteRelMod = RelMod.parse("R12M09");
		assertEquals("The software is a previous version.", info.getMessage());
	}
}
