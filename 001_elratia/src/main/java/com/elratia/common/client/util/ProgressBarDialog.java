/*
 * Shows a progress dialog that is driven by repeated setProgress calls, often from a worker
 * thread. The first call that passes the update threshold builds the bar, the labels and a
 * ProgressOptionPane inside an HSJDialog, and the dialog is shown later on the event thread. Each
 * call can also record an error pair; once the value reaches the maximum, the Cancel button
 * becomes Close and an error summary appears. With autoClose set, reaching the maximum closes the
 * dialog unless errors were recorded. close() drops the dialog, pane and bar so a later call
 * rebuilds them, and resetProgress prepares the object for reuse.
 */
package com.elratia.common.client.util;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.InterruptibleProcess;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProgressBarDialog
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProgressBarDialog.class.getName());
	static final String running = rbh.getText("Running");
	static final String SHOW = rbh.getStdMsg("show_details");
	static final String HIDE = rbh.getStdMsg("hide_details");
	private static final String CANCEL_TEXT = rbh.getStdMsg("cancel_verb");
	private static final char CANCEL_MNEMONIC = rbh.getStdChar("cancel_verb_mnemonic");
	private static final String CLOSE_TEXT = rbh.getStdMsg("close_verb");
	private static final char CLOSE_MNEMONIC = rbh.getStdChar("close_verb_mnemonic");
	/**
	 * Shared count formatter with grouping turned on, so 12345 prints as "12,345" in a locale that
	 * groups with commas.
	 */
	private static java.text.NumberFormat formatter = java.text.NumberFormat.getIntegerInstance();

	static
	{
		formatter.setGroupingUsed(true);
		formatter.setMinimumIntegerDigits(0);
	}

	private String dftTitle = rbh.getText("Title");
	private JButton cancelButton = new JButton(CANCEL_TEXT);
	private JButton errorsButton = new JButton(SHOW);
	private HSJDialog dialog;
	private ProgressOptionPane pane;
	private JProgressBar progressBar;
	private JLabel noteLabel;
	private JLabel progressLabel;
	private JLabel errorLabel;
	private Component parent;
	private String title;
	private String text;
	private int max;
	/**
	 * Last value pushed to the bar; zero means nothing has been shown yet, which lets the next
	 * call through regardless of the threshold.
	 */
	private int lastDisp;
	/**
	 * Smallest increase over lastDisp that updates the bar: max/100, raised to at least 1. For
	 * example, max 5000 gives 50, and max 50 gives 0, which becomes 1.
	 */
	private int minVisibleChange;
	private AbstractAction cancelAction;
	private AbstractAction closeAction;
	private AbstractAction errorAction;
	private InterruptibleProcess interruptibleProcess;
	/**
	 * Stays null until the first error arrives; getErrorList and showEndMessage treat null as "no
	 * errors".
	 */
	private java.util.Vector<ProxyExceptionPair> messageList = null;
	private JPanel errorPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	/**
	 * Built on the first click of the errors button from the errors recorded at that moment;
	 * resetProgress sets it back to null so the next click rebuilds it.
	 */
	ErrorListPanel ep = null;

	private boolean isCanceled = false;
	private boolean autoClose = true;
	/**
	 * Read by the deferred show task, so a close() that runs before that task keeps the dialog
	 * from reappearing.
	 */
	private boolean isClosed;

	/**
	 * Returns an array of the recorded errors, or an empty array when none were recorded.
	 */
	public ProxyExceptionPair[] getErrorList()
	{
		ProxyExceptionPair[] list = new ProxyExceptionPair[0];

		if (messageList != null)
		{
			return messageList.toArray(list);
		}
		else
		{
			return list;
		}
	}

	/**
	 * Replaces a null or empty title or text with the bundle defaults and builds the actions, but
	 * creates no dialog; the first qualifying setProgress call does that.
	 */
	public ProgressBarDialog(Component parent, String title, String text, int maximum, boolean autoClose)
	{
		this.autoClose = autoClose;
		this.max = maximum;
		this.parent = parent;
		if ((title != null) && (title.length() >= 1))
		{
			this.title = title;
		}
		else
		{
			this.title = dftTitle;
		}
		if ((text != null) && (text.length() >= 1))
		{
			this.text = text;
		}
		else
		{
			this.text = running;
		}
		noteLabel = new JLabel(this.text);
		noteLabel.setPreferredSize(new Dimension(450, 22));
		minVisibleChange = max / 100; // setup so that you minimize the updates
		if (minVisibleChange < 1)
		{
			minVisibleChange = 1;
		}
		// Setup some defaults for the cancelButton
		cancelButton.setText(CANCEL_TEXT);
		cancelButton.setMnemonic(CANCEL_MNEMONIC);

		errorLabel = new JLabel("");
		errorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		// Placeholder progress text built from the "of" message with "1" and the formatted
		// maximum; the first setProgress call overwrites it.
		progressLabel = new JLabel(rbh.getStdMsg("of", "1", formatter.format(max)));
		progressLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		// Handles three cases. If the button already reads Close, it closes the dialog. If the
		// button is disabled, it beeps only when no cancel has happened yet. Otherwise it marks
		// the dialog canceled, interrupts an interruptible process, and disables the button. The
		// Escape binding still reaches this action after its listener is removed.
		cancelAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				if (CLOSE_TEXT.equals(cancelButton.getText()))
				{
					close();
				}
				else if (cancelButton.isEnabled() == false)
				{
					if (isCanceled == false)
					{
						Toolkit.getDefaultToolkit().beep(); // Let the user know I hear them wanting to cancel...
					}
				}
				else
				{
					isCanceled = true;
					if (isInterruptible())
					{
						interruptibleProcess.interrupt();
					}
					cancelButton.setEnabled(false);
					// Keeps repeated clicks from running the cancel logic again; resetProgress
					// adds the listener back.
					cancelButton.removeActionListener(cancelAction); // if cancelButton is pushed more than once,
																													 // cancelAction
																													 // gets called again. Which may pose problems in some situations.
					cancelButton.doClick();
				}
			}
		};
		cancelButton.addActionListener(cancelAction);

		closeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				close();
			}
		};

		// Builds the error list panel the first time it runs, then toggles both its visibility and
		// the button text between SHOW and HIDE, and repacks the dialog so its size follows.
		errorAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				if (errorsButton.isVisible() == true)
				{
					if (ep == null)
					{
						ep = new ErrorListPanel(getErrorList());
						ep.setPreferredSize(new Dimension(450, 150)); // Constrain the panel to 150 pixels

						ep.setMaximumSize(new Dimension(pane.getWidth(), 150)); // Constrain the panel to 150 pixels
						errorPanel.add(ep);
					}
					if (errorsButton.getText().equals(SHOW))
					{
						errorsButton.setText(HIDE);
						errorPanel.setVisible(true);
					}
					else
					{
						errorsButton.setText(SHOW);
						errorPanel.setVisible(false);
					}
				}
				dialog.pack();
				dialog.repaint();
			}

		};
		errorsButton.addActionListener(errorAction);

	}

	/**
	 * Called by setProgress once the maximum is reached without a cancel. When errors exist and
	 * the pane exists, it puts the errors button first in the button panel, shows the error count
	 * and binds F11 to that button. Otherwise the label reports that there are no errors.
	 */
	private void showEndMessage()
	{
		if ((messageList != null) && (!messageList.isEmpty()) && (pane != null))
		{
			errorsButton.setVisible(true);
			buttonPanel.add(errorsButton, 0);
			String errMsg = rbh.getMsg("errors_encountered", Integer.valueOf(messageList.size()));
			errorLabel.setText(errMsg);

			// Bind the F11 key to show / hide the errors button
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
			pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "show/hide");
			pane.getActionMap().put("show/hide", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					errorsButton.doClick();
				}
			});
		}
		else
		{
			String errMsg = rbh.getMsg("errors_encountered", rbh.getStdMsg("no"));
			errorLabel.setText(errMsg);
		}
		// The dialog may not exist yet, so only repack it when it does.
		if (dialog != null)
		{
			dialog.pack();
			dialog.repaint();
		}
	}

	private boolean isInterruptible()
	{
		return ((interruptibleProcess != null) && (interruptibleProcess.isInterruptible()));
	}

	public ProgressBarDialog(Component parent, String title, String text, int maximum)
	{
		this(parent, title, text, maximum, true);
	}

	/**
	 * Clears the errors, the counters and the error panel, restores the Cancel button and its
	 * listener, and rebinds Escape if a pane exists, so one instance can run another process.
	 */
	public void resetProgress()
	{
		if (messageList != null)
		{
			messageList.clear();
		}
		messageList = null;
		isClosed = false; // reset this flag, since we are reusing an existing dialog object.
		lastDisp = 0;
		progressLabel.setText("");
		if (progressBar != null)
		{
			progressBar.setValue(0);
		}
		errorPanel.removeAll(); // To reset the errorsPanel, remove any components it may contain
		ep = null;
		errorPanel.setVisible(false);
		errorLabel.setText("");
		errorsButton.setVisible(false);
		isCanceled = false;
		cancelButton.setVisible(true);
		cancelButton.setText(CANCEL_TEXT);
		cancelButton.setMnemonic(CANCEL_MNEMONIC);
		cancelButton.setEnabled(true);
		cancelButton.addActionListener(cancelAction);
		// The pane is null until the dialog has been created by setProgress(...)
		if (pane != null)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
			pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "Cancel");
			pane.getActionMap().put("Cancel", cancelAction);
		}
	}

	public void setInterruptibleProcess(InterruptibleProcess process)
	{
		interruptibleProcess = process;
	}

	public void setProgress(int newValue)
	{
		setProgress(newValue, "");
	}

	public void setProgress(int newValue, String units)
	{
		setProgress(newValue, units, null);
	}

	/**
	 * Records any error first, so that the completion check and the error count below include it.
	 * Example with max 100, autoClose on and errors recorded: a call with 100 sets the label to
	 * "100 of 100 units", turns the button into Close, shows the count and leaves the dialog open.
	 * Without errors, the same call closes the dialog.
	 */
	public void setProgress(int newValue, String units, ProxyExceptionPair errorMessage)
	{
		if (errorMessage != null)
		{
			if (messageList == null)
			{
				messageList = new java.util.Vector<ProxyExceptionPair>();
			}
			messageList.add(errorMessage);
		}
		// Uses a literal " of " here, unlike the resource-based placeholder text set in the
		// constructor.
		progressLabel.setText(formatter.format(newValue) + " of " + formatter.format(max) + " " + units);
		// A negative maximum never counts as complete, so the button and the end message stay
		// unchanged.
		if ((max > -1) && (newValue >= max) && (!isCanceled))
		{
			cancelButton.setText(CLOSE_TEXT);
			cancelButton.setMnemonic(CLOSE_MNEMONIC);
			cancelButton.removeActionListener(cancelAction);
			cancelButton.addActionListener(closeAction);
			showEndMessage();
		}
		if ((max > -1) && (this.autoClose) && (newValue >= max))
		{
			if ((messageList != null) && (!messageList.isEmpty()))
			{
				// we have error messages to display at the end so don't close the dialog...
				if ((newValue >= lastDisp + minVisibleChange) || (lastDisp == 0))
				{
					lastDisp = newValue;
					if (progressBar != null)
					{
						progressBar.setValue(newValue);
					}
				}
			}
			else
			{
				close();
			}
		}
		else if ((newValue >= lastDisp + minVisibleChange) || (lastDisp == 0))
		{
			lastDisp = newValue;
			if (progressBar != null)
			{
				progressBar.setValue(newValue);
			}
			else
			{
				// (re)create the progress bar dialog
				progressBar = new JProgressBar(0, max);
				progressBar.setValue(newValue);
				JPanel pnlProgress = new JPanel();
				pnlProgress.setLayout(new java.awt.BorderLayout());
				pnlProgress.add(progressLabel, java.awt.BorderLayout.CENTER);
				pnlProgress.add(errorLabel, java.awt.BorderLayout.LINE_END);
				pane = new ProgressOptionPane(new Object[] { noteLabel, pnlProgress, progressBar });
				KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
				// Escape runs the cancel action wherever focus is inside the dialog window.
				pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "Cancel");
				pane.getActionMap().put("Cancel", cancelAction);
				dialog = pane.getDialog(parent);
			}
			// Showing is deferred to the event dispatch thread because the callers may be worker
			// threads. The isClosed check skips the show if close() ran first.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (isClosed)
					{
						return;
					}
					if (dialog != null)
					{
						if (!dialog.isVisible())
						{
							dialog.pack();
							dialog.setVisible(true);
						}
					}
				}
			});
		}

	}

	/**
	 * Sets the flag before disposing, so a show task that is already queued does nothing. It then
	 * nulls the dialog, pane and bar so the next qualifying setProgress call builds fresh ones.
	 * Exceptions during disposal are ignored.
	 */
	public void close()
	{
		isClosed = true;
		if (dialog != null)
		{
			try
			{
				dialog.setVisible(false);
				dialog.dispose();
				dialog = null;
				pane = null;
				progressBar = null;
			}
			catch (Exception e)
			{ /* swallow */
			}
		}
	}

	/**
	 * Closes the dialog and then marks it canceled, so worker loops that poll isCanceled stop. The
	 * window's close box also goes through here.
	 */
	public void cancelAndClose()
	{
		close();
		this.isCanceled = true;
	}

	public boolean isCanceled()
	{
		return isCanceled;
	}

	public void setCancelButtonVisible(boolean visible)
	{
		cancelButton.setVisible(visible);
	}

	public void setText(String newText)
	{
		text = newText;
		noteLabel.setText(text);
	}

	public void setProgressText(String text)
	{
		progressLabel.setText(text);
	}

	public int getMaximum()
	{
		return max;
	}

	/**
	 * Recomputes the update threshold the same way the constructor does and resizes an existing
	 * bar. The text label only shows the new maximum after the next setProgress call.
	 */
	public void setMaximum(int maximum)
	{
		max = maximum;
		minVisibleChange = max / 100; // setup so that you minimize the updates
		if (minVisibleChange < 1)
		{
			minVisibleChange = 1;
		}
		if (progressBar != null)
		{
			progressBar.setMaximum(max);
		}
	}

	public JDialog getDialog()
	{
		return dialog;
	}

	/**
	 * Option pane whose message is the note label, the progress panel and the bar, and whose only
	 * option is the shared button panel. The Cancel button and the errors button therefore appear
	 * in place of the standard option buttons.
	 */
	private class ProgressOptionPane extends JOptionPane
	{
		ProgressOptionPane(Object messageList)
		{
			super(messageList, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { buttonPanel }, null);
			buttonPanel.add(cancelButton, 0);
		}

		/**
		 * Builds the titled dialog around this pane, appends the error panel hidden below the
		 * pane's content, and centres the dialog on the parent. It also wires the close box to
		 * cancelAndClose and hides and disposes the dialog when the pane's value or input value
		 * changes while the dialog is visible.
		 */
		public HSJDialog getDialog(Component parentComp)
		{
			HSJDialog dlg = new HSJDialog(JOptionPane.getFrameForComponent(parentComp), true);
			dlg.setTitle(title);
			Container contentPane = dlg.getContentPane();
			contentPane.setLayout(new java.awt.BorderLayout());
			errorPanel.setVisible(false);
			add(errorPanel, BorderLayout.SOUTH);
			contentPane.add(this, java.awt.BorderLayout.CENTER);
			dlg.pack();
			dlg.setLocationRelativeTo(parentComp);
			dlg.setResizable(false);
			dlg.addWindowListener(new WindowAdapter()
			{
				// Makes selectInitialValue run only on the first activation, not every time the
				// window regains focus.
				boolean hasRun = false;

				public void windowClosing(WindowEvent e)
				{
					cancelAndClose(); // If the upper right X is clicked, this will cancel the process!
				}

				public void windowActivated(WindowEvent e)
				{
					if (!hasRun)
					{
						selectInitialValue();
					}
					hasRun = true;
				}
			});

			addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if (dlg.isVisible() && (e.getSource() == ProgressOptionPane.this)
							&& (e.getPropertyName().equals(VALUE_PROPERTY) || e.getPropertyName().equals(INPUT_VALUE_PROPERTY)))
					{
						dlg.setVisible(false);
						dlg.dispose();
					}
				}
			});
			return dlg;
		}
	}

	// Test the program
	public static void main(String[] args)
	{
		// Manual test that chains four dialogs, each started from the previous one's finished()
		// unless that one was canceled. The chain covers auto-close with errors, no auto-close
		// with errors, auto-close without errors and no auto-close without errors.
		Exception ex1 = new Exception("<no inl8>Testing exception as an Object.");
		ResourceUnavailableException ex2 = new ResourceUnavailableException(
				"<no inl8>Testing ResourceUnavailableException as an Object, with cause of Exception.", ex1);
		ResourceUnavailableException ex3 = new ResourceUnavailableException(
				"<no inl8>Testing ResourceUnavailableException as an Object, with cause of ResourceUnavailableException.", ex2);
		String TSTMSG = "<no inl8> test objects processed...";
		String PROCESSING = "<no inl8>Processing";
		String txt1 = "<no inl8>Testing Text with Auto Close, with errors";
		String txt2 = "<no inl8>Testing Text without Auto Close";
		String txt3 = "<no inl8>Testing Text with Auto Close, NO errors";
		String txt4 = "<no inl8>Testing Text with NO Auto Close, NO errors";
		int maxi = 100;
		int SLEEP = 50;
		final JLabel lbl = new JLabel();
		final HSJFrame f = new HSJFrame();

		f.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				System.exit(0);
			}
		});
		f.setTitle("<no inl8>Testing ProgressBarDialog");
		final JButton btnRestart = new JButton("<no inl8>Restart");
		final JButton btnClose = new JButton("<no inl8>Close");
		final ProgressBarDialog pbd = new ProgressBarDialog(f, "<no inl8>Testing AutoClose with Errors", txt1, maxi, true);
		final ProgressBarDialog pbd1 = new ProgressBarDialog(f, "<no inl8>Testing No Auto Close with Errors", txt2, maxi,
				false);
		final ProgressBarDialog pbd2 = new ProgressBarDialog(f, "<no inl8>Testing Auto Close no Errors", txt3, maxi, true);
		final ProgressBarDialog pbd3 = new ProgressBarDialog(f, "<no inl8>Testing NO Auto Close no Errors", txt4, maxi,
				false);
		SwingWorkerTarget swt4 = new SwingWorkerTarget()
		{
			public void construct()
			{
				lbl.setText(PROCESSING + txt4 + "...");
				for (int i = 0; i <= 100; i++)
				{
					if (pbd3.isCanceled)
					{
						pbd3.cancelAndClose();
						return;
					}
					pbd3.setProgress(i, " test objects processed...");
					try
					{
						Thread.sleep(SLEEP);
					}
					catch (InterruptedException ie)
					{
					}
				}
			}
		};
		SwingWorkerTarget swt3 = new SwingWorkerTarget()
		{
			public void construct()
			{
				lbl.setText(PROCESSING + txt3 + "...");
				for (int i = 0; i <= 100; i++)
				{
					if (pbd2.isCanceled)
					{
						pbd2.cancelAndClose();
						return;
					}
					pbd2.setProgress(i, TSTMSG);
					try
					{
						Thread.sleep(SLEEP);
					}
					catch (InterruptedException ie)
					{
					}
				}
			}

			public void finished()
			{
				if (!pbd2.isCanceled)
				{
					f.suspendAndRun(swt4);
				}
			}
		};

		SwingWorkerTarget swt2 = new SwingWorkerTarget()
		{
			public void construct()
			{
				lbl.setText(PROCESSING + txt2 + "...");
				for (int i = 0; i <= 100; i++)
				{
					if (pbd1.isCanceled)
					{
						pbd1.cancelAndClose();
						return;
					}
					if (i % 5 == 0)
					{
						Proxy p = new Proxy();
						p.setName("Object" + i);
						p.setDescription("Test object # " + i);
						ProxyExceptionPair pep = new ProxyExceptionPair(p, ex3);
						pbd1.setProgress(i, TSTMSG, pep);
					}
					else
					{
						pbd1.setProgress(i, TSTMSG);
					}
					try
					{
						Thread.sleep(SLEEP);
					}
					catch (InterruptedException ie)
					{
					}
				}
			}

			public void finished()
			{
				if (!pbd1.isCanceled)
				{
					f.suspendAndRun(swt3);
				}
			}
		};

		final SwingWorkerTarget swt1 = new SwingWorkerTarget()
		{
			public void construct()
			{
				lbl.setText(PROCESSING + txt1 + "...");
				// Runs 0 through 100 inclusive, so the last call reaches the maximum of 100 and
				// triggers the completion handling.
				for (int i = 0; i <= 100; i++)
				{
					if (pbd.isCanceled)
					{
						pbd.cancelAndClose();
						return;
					}
					// Every fifth step records an error: 0, 5, …, 100 gives 21 errors, so this
					// auto-close dialog stays open at the end.
					if (i % 5 == 0)
					{
						Proxy p = new Proxy();
						p.setName("<no inl8>Object" + i);
						p.setDescription("<no inl8>Test object # " + i);
						ProxyExceptionPair pep = new ProxyExceptionPair(p, ex3);
						pbd.setProgress(i, TSTMSG, pep);
					}
					else
					{
						pbd.setProgress(i, TSTMSG);
					}
					try
					{
						Thread.sleep(SLEEP);
					}
					catch (InterruptedException ie)
					{
					}
				}
			}

			public void finished()
			{
				if (!pbd.isCanceled)
				{
					f.suspendAndRun(swt2);
				}
			}
		};

		btnClose.setAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});

		Container content = f.getContentPane();
		content.add(lbl, BorderLayout.NORTH);
		btnClose.setText(rbh.getStdMsg("close_verb"));
		btnRestart.setAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Resets every dialog before rerunning, so errors and cancel flags from the
				// previous run do not carry over.
				pbd3.resetProgress();
				pbd2.resetProgress();
				pbd1.resetProgress();
				pbd.resetProgress();
				f.suspendAndRun(swt1);
			}
		});
		btnRestart.setText("<no inl8>Restart Test");
		JPanel btnPanel = new JPanel();
		btnPanel.add(btnRestart);
		btnPanel.add(btnClose);
		content.add(btnPanel, BorderLayout.SOUTH);
		f.setPreferredSize(new Dimension(400, 400));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				f.pack();
				WindowSizing.centerWindow(f, true);
				f.setVisible(true);
				// Starts the first run as soon as the frame is shown.
				btnRestart.doClick();
			}
		});
	};

}
