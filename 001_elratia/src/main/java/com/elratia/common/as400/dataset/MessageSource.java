/*
 * Abstracts a loadable, paged list of queued messages tied to one system, letting MessageDataSet
 * read job logs and message queues alike.
 */
package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.WrappedAS400;
import com.ibm.as400.access.QueuedMessage;

/**
 * A source of queued messages.
 *
 */
public interface MessageSource
{
	public void close() throws Exception;

	public QueuedMessage[] getMessages(int offset, int length) throws Exception;

	public int getLength();

	public WrappedAS400 getSystem();

	public void load() throws Exception;
}
