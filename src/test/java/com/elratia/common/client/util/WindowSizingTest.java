package com.elratia.common.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Centering with pack, called off the event thread as dialogs are often opened from workers.
 */
class WindowSizingTest
{
	private static JFrame frameWithContent()
	{
		JFrame frame = new JFrame();
		JPanel content = new JPanel();
		// A fixed preferred size gives pack a known size to compare against.
		content.setPreferredSize(new Dimension(300, 200));
		frame.getContentPane().add(content);
		return frame;
	}

	@Test
	void packedSizeSurvivesCenteringOffTheEventThread() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		JFrame window = frameWithContent();
		JFrame parent = new JFrame();
		JFrame child = frameWithContent();
		try
		{
			// Gives the parent real bounds to center the child over.
			parent.setBounds(100, 100, 600, 400);

			// Called from the test thread, not the event thread.
			WindowSizing.centerWindow(window, true);
			WindowSizing.centerWindowOverWindow(parent, child, true);
			// Waits for anything the centering calls queued on the event thread.
			SwingUtilities.invokeAndWait(() -> { });

			// Both windows keep the size pack gave them instead of the size read before it.
			assertEquals(window.getPreferredSize(), window.getSize());
			assertEquals(child.getPreferredSize(), child.getSize());
		}
		finally
		{
			window.dispose();
			parent.dispose();
			child.dispose();
		}
	}
}
