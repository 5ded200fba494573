package com.elratia.common.core.util;

/**
 * A long running process that a user may stop, for example from a progress dialog.
 */
public interface InterruptibleProcess {

	/**
	 * Asks the process to stop.
	 */
	public void interrupt();

	/**
	 * Tells whether interrupt has any effect on this process.
	 */
	public boolean isInterruptible();

	/**
	 * Tells whether the process was interrupted.
	 */
	public boolean wasInterrupted();
}
