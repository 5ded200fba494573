/*
 * Opens a ConnectionPropertiesDialog for a NODE-mode, direct-connect ConnectionInfo over an empty
 * producer, and presses OK on the event thread. The producer is then expected to hold that
 * connection at index 0, with its mode and connect option unchanged.
 */
package com.elratia.common.client.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.access.ConnectionInfo;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A stand-alone connection saved with OK.
 */
class ConnectionPropertiesDialogTest
{
	@Test
	void okKeepsAStandAloneConnectionStandAlone() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		ConnectionPropertiesDataSetProducer producer = new ConnectionPropertiesDataSetProducer(new ConnectionInfo[0]);
		ConnectionInfo info = new ConnectionInfo("127.0.0.1", "A", 7474, ConnectionInfo.NODE, "LIB", ConnectionInfo.DIRECT_CONNECT);
		// OK is triggered directly without showing the dialog, and the outcome is read back from
		// the producer rather than from the dialog.
		SwingUtilities.invokeAndWait(() -> new ConnectionPropertiesDialog(null, producer, info, -1,
				new ConnectionPropertiesControls()).okButton_actionPerformed());

		assertEquals(ConnectionInfo.NODE, producer.getConnectionInfo(0).getMode());
		assertEquals(ConnectionInfo.DIRECT_CONNECT, producer.getConnectionInfo(0).getConnectOption());
	}
}
