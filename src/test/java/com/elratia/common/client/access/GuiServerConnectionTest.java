/*
 * Starts a logon through a GuiServerConnection with a dialog window as parent. A Swing timer
 * presses Cancel on the LogonDialog as soon as it is visible, and connectAndLogIn is then expected
 * to return false. The test is skipped when no display is present.
 */
package com.elratia.common.client.access;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.components.LogonDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * A logon asked for over a dialog window.
 */
class GuiServerConnectionTest
{
	@Test
	void logonOverADialogShowsTheLogonDialog() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		// getUseSecure is pinned to false, so the test does not depend on the secure setting.
		GuiServerConnection connection = new GuiServerConnection(null, null, null)
		{
			public boolean getUseSecure() { return false; }
		};
		// The user cancels the logon dialog once it shows.
		Timer cancel = new Timer(50, e -> {
			// Runs every 50 ms on the event thread, and scans all windows so the logon dialog is
			// found whichever owner it was given.
			for (Window w : Window.getWindows())
				if (w instanceof LogonDialog && w.isVisible())
					((LogonDialog) w).cancelButtonAction();
		});
		cancel.start();
		JDialog parent = new JDialog();
		try
		{
			assertFalse(connection.connectAndLogIn(parent, new ConnectionInfo("127.0.0.1", "A", 7474, ConnectionInfo.HOST, "LIB", ConnectionInfo.TRANSPORT_LAYER)));
		}
		finally
		{
			// Stopping the timer and disposing the parent in finally keeps a failed assertion from
			// leaving a running timer and an open window behind.
			cancel.stop();
			parent.dispose();
		}
	}
}
