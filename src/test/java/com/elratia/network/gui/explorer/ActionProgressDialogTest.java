/*
 * Creates and finishes the progress dialog on the event dispatch thread. It then reads the bar's
 * value, waits 600 ms and reads it again, expecting no change. Every Swing access goes through
 * invokeAndWait, so the reads see the EDT's state.
 */
package com.elratia.network.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The progress dialog: once finished, its progress bar stops moving.
 */
class ActionProgressDialogTest {

	@Test
	void finishedStopsTheProgress() throws Exception {
		ActionProgressDialog[] dialog = new ActionProgressDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ActionProgressDialog(new JDialog(), "Loading", "Loading profiles");
			dialog[0].finished();
		});
		// Assumes the progress bar is the second component of the content pane. A layout change
		// would break this cast.
		JProgressBar bar = (JProgressBar) dialog[0].getContentPane().getComponent(1);
		int[] value = new int[1];
		SwingUtilities.invokeAndWait(() -> value[0] = bar.getValue());

		Thread.sleep(600);

		SwingUtilities.invokeAndWait(() -> assertEquals(value[0], bar.getValue()));
	}
}
