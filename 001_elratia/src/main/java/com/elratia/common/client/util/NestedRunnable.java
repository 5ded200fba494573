package com.elratia.common.client.util;

/**
 * A Runnable that runs another Runnable. HSSwingWorker defines a copy of IdentifierClass, named
 * after the code that created the worker, and runs the worker's work through it, so the worker
 * thread's stack shows where the work came from.
 */
public interface NestedRunnable extends Runnable
{
	/**
	 * Sets the Runnable that run() runs.
	 */
	public void setRunnable(Runnable runnable);
}
