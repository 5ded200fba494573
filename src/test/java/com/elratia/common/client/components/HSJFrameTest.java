/*
 * Shows an HSJFrame whose cancelButtonAction does nothing, sends it a window-closing event on the
 * event thread, and expects the frame to remain visible. The close box is therefore expected to go
 * through cancelButtonAction rather than close the frame directly.
 */
package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The title-bar close of a frame whose cancel handling keeps it open.
 */
class HSJFrameTest
{
	@Test
	void closeBoxKeepsTheFrameWhenCancelKeepsItOpen() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		HSJFrame[] frame = new HSJFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new HSJFrame()
			{
				public void cancelButtonAction() { }
			};
			frame[0].setVisible(true);
			frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING));
		});
		try
		{
			assertTrue(frame[0].isVisible());
		}
		finally
		{
			// The frame is disposed on the event thread even if the assertion fails.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
