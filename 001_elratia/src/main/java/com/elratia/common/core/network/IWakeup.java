package com.elratia.common.core.network;

/**
 * A thread that can be woken up early, when work for it is waiting.
 */
public interface IWakeup {

	public void wakeup();
}
