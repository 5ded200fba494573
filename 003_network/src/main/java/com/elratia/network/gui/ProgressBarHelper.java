/*
 * Static helpers that let a worker thread drive a ProgressBarDialog by queuing each change onto
 * the Swing event thread with invokeLater. Every method ignores a null dialog. Calls from one
 * thread run on the event thread in the order they were made, so calling reset before update keeps
 * the new maximum in force.
 */
package com.elratia.network.gui;

import com.elratia.common.client.util.ProgressBarDialog;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProgressBarHelper
{
	private static Logger logger = LogManager.getLogger(ProgressBarHelper.class);

	private ProgressBarHelper()
	{
		// static
	}


	public static void initProgressBar(final ProgressBarDialog pbrDialog)
	{
		if (pbrDialog != null)
		{
			try
			{
				// invokeLater returns at once, so this catch sees only queuing or sleep failures.
				// Errors thrown inside run surface later on the event thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						pbrDialog.setProgress(0);
					}
				});

				// Pauses the calling thread for half a second after queuing. If this is called on
				// the event thread, the queued setProgress(0) is delayed by the same amount.
				Thread.sleep(500);
			}
			catch (Throwable e)
			{
				// The cause is only logged; the RuntimeException carries just the text.
				String errorText = "Error intializing progress bar.";
				logger.error(errorText, e);
				throw new RuntimeException(errorText);
			}
		}
	}

	public static void resetProgressBar(final ProgressBarDialog pbrDialog, final int maxValue)
	{
		if (pbrDialog != null)
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// The reset runs before setMaximum in the same task, so the new maximum is
						// the last value applied.
						pbrDialog.resetProgress();
						pbrDialog.setMaximum(maxValue);
					}
				});
			}
			catch (Throwable e)
			{
				String errorText = "Error resetting progress bar.";
				logger.error(errorText, e);
				throw new RuntimeException(errorText);
			}
		}
	}

	public static void updateProgressBar(final ProgressBarDialog pbrDialog, final int val, final String progressText)
	{
		if (pbrDialog != null)
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						pbrDialog.setText(progressText);
						pbrDialog.setProgress(val);
					}
				});
			}
			catch (Throwable e)
			{
				String errorText = "Error updating progress bar.";
				logger.error(errorText, e);
				throw new RuntimeException(errorText);
			}
		}
	}

	public static void updateProgressText(final ProgressBarDialog pbrDialog, final String progressText)
	{
		if (pbrDialog != null)
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						pbrDialog.setText(progressText);
					}
				});
			}
			catch (Throwable e)
			{
				String errorText = "Error updating progress bar text.";
				logger.error(errorText, e);
				throw new RuntimeException(errorText);
			}
		}
	}

	public static void closeProgressBar(final ProgressBarDialog pbrDialog)
	{
		if (pbrDialog != null)
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						pbrDialog.close();
					}
				});
			}
			catch (Throwable e)
			{
				String errorText = "Error closing progress bar.";
				logger.error(errorText, e);
				throw new RuntimeException(errorText);
			}
		}
	}

}
