/*
 * Builds a FetchDialog on the event thread whose fetchData always throws and which closes on
 * failure, then runs fetchAndShow. The test checks that dispose is called and that it runs on the
 * event dispatch thread. A timer disposes the ThrowableDialog that shows the error, and dispose
 * records which thread ran it through a CompletableFuture.
 */
package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * A fetch that fails on a dialog that closes on failure.
 */
class FetchDialogTest
{
	@Test
	void failedFetchClosesTheDialogOnTheEventThread() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		CompletableFuture<Boolean> disposedOnEventThread = new CompletableFuture<Boolean>();
		// A one-slot array lets the lambda given to invokeAndWait hand the dialog back to the test
		// thread.
		FetchDialog[] dialog = new FetchDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new FetchDialog(new HSJFrame(), "fetch", false)
		{
			{ closeOnFailure = true; }

			protected void fetchData() throws Exception { throw new Exception("fetch failed"); }

			public void dispose()
			{
				// Only the first dispose call fixes the result, because complete does nothing once
				// the future is already done.
				disposedOnEventThread.complete(SwingUtilities.isEventDispatchThread());
				super.dispose();
			}
		});
		// The user closes the error shown for the failed fetch.
		Timer close = new Timer(50, e -> {
			// Polls every 50 ms for a visible error dialog and closes it, standing in for the
			// user.
			for (Window w : Window.getWindows())
				if (w instanceof ThrowableDialog && w.isVisible())
					w.dispose();
		});
		close.start();
		try
		{
			// fetchAndShow is called on the event thread, but the result is awaited off it, for up
			// to 10 seconds, since the dispose may come later.
			SwingUtilities.invokeAndWait(() -> FetchDialog.fetchAndShow(dialog[0]));
			assertTrue(disposedOnEventThread.get(10, TimeUnit.SECONDS));
		}
		finally
		{
			close.stop();
			// owner is the HSJFrame passed to the constructor, and it is disposed on the event
			// thread as well.
			SwingUtilities.invokeAndWait(dialog[0].owner::dispose);
		}
	}
}
