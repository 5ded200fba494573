/*
 * Shows a non-modal HSJDialog whose cancelDialogQuery refuses, sends it the window-closing event a
 * close box would send, and expects the dialog to still be visible. dispatchEvent handles the
 * event synchronously inside the same invokeAndWait, so the event has been processed before the
 * check runs.
 */
package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The close box of a dialog whose cancel is refused.
 */
class HSJDialogTest
{
	@Test
	void closeBoxKeepsTheDialogWhenCancelIsRefused() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		HSJDialog[] dialog = new HSJDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// The dialog is non-modal, so setVisible returns at once and the closing event can be
			// sent in the same task.
			dialog[0] = new HSJDialog((Frame) null, false)
			{
				protected boolean cancelDialogQuery() { return false; }
			};
			dialog[0].setVisible(true);
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
		});
		try
		{
			assertTrue(dialog[0].isVisible());
		}
		finally
		{
			// The dialog is disposed on the event thread whatever the assertion found.
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
