package com.elratia.common.client.components.table;

/**
 * Listener told when a {@link SortableTable} starts and finishes reloading its rows. A listener
 * that consumes the event stops its delivery to the listeners after it.
 */
public interface ISortableTableListener
{
	/**
	 * Sent before the reload; a listener can consume the event to stop later listeners.
	 */
	public void reloadStarted(SortableTableEvent ev);

	public void reloadFinished(SortableTableEvent ev);
}
