/*
 * Drives a GuideDialog over a three-step guide whose steps record each performAction call as
 * "step:action" in a shared list. One test steps Next twice and Back once, then blocks Next from a
 * step, checking the current step and the recorded actions. Another makes the first step's load
 * fail and checks that Finish records no action. A third sets a wizard icon and finds it in a
 * visible label. Button actions run on the event thread, and run waits for their workers to finish
 * before the test checks anything.
 */
package com.elratia.common.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.components.HelpMapID;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;

/**
 * A guide of three steps stepped forward and back through its dialog.
 */
class GuideDialogTest
{
	/**
	 * Shared by every Step of every guide, so each test that reads it clears it first.
	 */
	static final List<String> actions = new ArrayList<String>();

	static class Step extends GuideStepPanel
	{
		/**
		 * Read by isNextAvailable; a test sets it to false to make a step hold the guide.
		 */
		boolean nextAvailable = true;
		/**
		 * When set, loadDataForNextStep throws this exception instead of returning null.
		 */
		Exception loadFailure;

		Step(GuideControl guide, int id)
		{
			super(null, guide, id);
			setStepPanel(new JPanel());
			setStepName("step " + id);
		}

		public boolean isNextAvailable() { return nextAvailable; }
		public Object loadDataForNextStep() throws Exception { if (loadFailure != null) throw loadFailure; return null; }
		/**
		 * Each call is recorded as the step id and the action joined by a colon, the form the
		 * assertions compare against.
		 */
		public void performAction(int action) { actions.add(STEP_ID + ":" + action); }
		protected void jbInit() { }
		public void refresh() { }
	}

	static class ThreeSteps extends GuideControl
	{
		ThreeSteps()
		{
			super(null, GUIDE, "three steps");
			// steps starts as three null slots.
			numSteps = 3;
			steps = new GuideStepPanel[3];
		}

		public HelpMapID getHelpID() { return null; }
		public GuideStepPanel[] getGuideSteps() { return steps; }
		/**
		 * Returns a fresh Step on each call.
		 */
		public GuideStepPanel getStepAt(int step) { return new Step(this, step); }
		public boolean save() throws ResourceUnavailableException { return true; }
		public Logger getLogger() { return LogManager.getLogger(GuideDialogTest.class); }
	}

	/** Runs a button action and waits until its worker has finished on the event thread. */
	private static void run(Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(action);
		// Twenty rounds of a 50 ms sleep followed by an empty invokeAndWait, about a second in
		// all. Each empty task returns only after every event queued before it, such as a worker's
		// completion, has run.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	@Test
	void stepsForwardAndBack() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		actions.clear();
		ThreeSteps guide = new ThreeSteps();
		GuideDialog[] dialog = new GuideDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GuideDialog((Frame) null, false, guide));
		try
		{
			// The guide starts at step 0.
			assertEquals(0, guide.getCurrentStep());

			// Two Next actions move the guide from step 0 to step 2.
			run(dialog[0]::nextAction);
			run(dialog[0]::nextAction);
			assertEquals(2, guide.getCurrentStep());

			run(dialog[0]::backAction);
			assertEquals(1, guide.getCurrentStep());

			// A step that holds the guide stops Next.
			((Step) guide.getStep(1)).nextAvailable = false;
			// With nextAvailable false, Next leaves the guide on step 1 and records no action.
			run(dialog[0]::nextAction);
			assertEquals(1, guide.getCurrentStep());

			// Step 0 and step 1 each got action 0 on the way forward, and step 2 got action 1 when
			// Back left it; the blocked Next added nothing.
			assertEquals(List.of("0:0", "1:0", "2:1"), actions);
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	@Test
	void finishAfterAFailedLoadRunsNoFinishAction() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		actions.clear();
		ThreeSteps guide = new ThreeSteps();
		GuideDialog[] dialog = new GuideDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GuideDialog((Frame) null, false, guide));
		// The user closes the error shown for the failed load.
		Timer close = new Timer(50, e -> {
			// Every 50 ms this closes any visible error dialog, so the error shown for the failed
			// load does not hold up the test.
			for (Window w : Window.getWindows())
				if (w instanceof ThrowableDialog && w.isVisible())
					w.dispose();
		});
		close.start();
		try
		{
			((Step) guide.getStep(0)).loadFailure = new Exception("load failed");
			// The load in step 0 throws, and the empty list shows that Finish stopped before any
			// performAction.
			run(dialog[0]::finishAction);
			assertEquals(List.of(), actions);
		}
		finally
		{
			close.stop();
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	/** The label in the dialog that holds the given icon, or null. */
	private static JLabel iconLabel(Container c, ImageIcon icon)
	{
		// Depth-first search over the component tree that returns the first label holding this
		// exact icon object, compared by identity.
		for (Component child : c.getComponents())
		{
			if (child instanceof JLabel && ((JLabel) child).getIcon() == icon)
				return (JLabel) child;
			JLabel inner = child instanceof Container ? iconLabel((Container) child, icon) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	@Test
	void customWizardIconIsShown() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		ThreeSteps guide = new ThreeSteps();
		// The type is set before the dialog is built.
		guide.setType(GuideControl.WIZARD);
		// A blank 16 by 16 image; only its identity matters, since iconLabel compares by
		// reference.
		ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		GuideDialog[] dialog = new GuideDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GuideDialog((Frame) null, false, guide));
		try
		{
			SwingUtilities.invokeAndWait(() -> dialog[0].setWizardIcon(icon));
			// If no label holds the icon, iconLabel returns null and the test fails with a
			// NullPointerException rather than a failed assertion.
			assertTrue(iconLabel(dialog[0].getContentPane(), icon).isVisible());
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
