/*
 * Reads message lists as DataSet objects from a job log, the history log or a message queue, and
 * sends a message. The overloads let a job be given either as an OS400Job or as its name, user and
 * number, and let a queue be given by name and library or by one path. Every method may throw
 * ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.as400.busobj.OS400MessageSendInfo;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import java.util.Date;

/**
 * Contract of the OS400MessageDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400MessageDM extends IAbstractManager {
	/**
	 * Only the job log readers also declare DataException.
	 */
	public DataSet getFromJobLog(UserIdentity identity, String jobName, String jobUser, String jobNumber) throws ResourceUnavailableException, DataException;

	public DataSet getFromJobLog(UserIdentity identity, OS400Job job) throws ResourceUnavailableException, DataException;

	public DataSet getQHST(UserIdentity identity, OS400Job job) throws ResourceUnavailableException;

	public DataSet getQHST(UserIdentity identity, String jobName, String jobUser, String jobNumber) throws ResourceUnavailableException;

	/**
	 * Selects history entries between a begin date and an end date; the next overload adds job
	 * name, user and number to narrow the result.
	 */
	public DataSet getQHST(UserIdentity identity, Date beginDate, Date endDate) throws ResourceUnavailableException;

	public DataSet getQHST(UserIdentity identity, Date beginDate, Date endDate, String jobName, String jobUser, String jobNumber) throws ResourceUnavailableException;

	public DataSet getFromMessageQueue(UserIdentity identity, String messageQueueName, String messageQueueLibrary) throws ResourceUnavailableException;

	/**
	 * Names the message queue by a single path string instead of a name and library.
	 */
	public DataSet getFromMessageQueue(UserIdentity identity, String path) throws ResourceUnavailableException;

	/**
	 * Unlike the readers, this method takes the user identity second, after the send info.
	 */
	public void sendOS400Message(OS400MessageSendInfo sendInfo, UserIdentity sendingUser) throws ResourceUnavailableException;
}
