/*
 * Adapts a MessageQueue to MessageSource by forwarding each call unchanged; MessageDataSet calls
 * load before reading length or messages, and closes the queue before closing the system returned
 * here.
 */
package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.WrappedAS400;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;

public class MessageQueueSource implements MessageSource
{
	private MessageQueue queue;

	public MessageQueueSource(MessageQueue queue)
	{
		this.queue = queue;
	}

	@Override
	public void close() throws Exception
	{
		queue.close();
	}

	@Override
	public QueuedMessage[] getMessages(int offset, int length) throws Exception
	{
		return queue.getMessages(offset, length);
	}

	@Override
	public int getLength()
	{
		return queue.getLength();
	}

	@Override
	public WrappedAS400 getSystem()
	{
		// Throws ClassCastException unless the queue was created with a WrappedAS400.
		return (WrappedAS400) queue.getSystem();
	}

	@Override
	public void load() throws Exception
	{
		queue.load();
	}
}
