/*
 * Adapts a JobLog to MessageSource by forwarding each call, so MessageDataSet can page through a
 * job's log the same way it pages through a message queue.
 */
package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.WrappedAS400;
import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.QueuedMessage;

public class JobLogSource implements MessageSource
{
	private JobLog log;

	public JobLogSource(JobLog log)
	{
		this.log = log;
	}

	@Override
	public void close() throws Exception
	{
		log.close();
	}

	@Override
	public QueuedMessage[] getMessages(int offset, int length) throws Exception
	{
		return log.getMessages(offset, length);
	}

	@Override
	public int getLength()
	{
		return log.getLength();
	}

	@Override
	public WrappedAS400 getSystem()
	{
		// The cast throws ClassCastException unless the log was built on a WrappedAS400.
		return (WrappedAS400) log.getSystem();
	}

	@Override
	public void load() throws Exception
	{
		log.load();
	}
}
