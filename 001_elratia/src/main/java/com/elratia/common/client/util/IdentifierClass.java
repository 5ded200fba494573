package com.elratia.common.client.util;

/**
 * Template of the classes HSSwingWorker defines: it reads this class file, puts the caller's name
 * in place of this class's name and runs the worker through an instance. The file must name this
 * class only once, so it has no members that refer to its own type.
 */
public class IdentifierClass implements NestedRunnable
{
	private Runnable runnable;

	public void setRunnable(Runnable runnable)
	{
		this.runnable = runnable;
	}

	public void run()
	{
		// setRunnable must be called first, or this throws NullPointerException.
		runnable.run();
	}
}
