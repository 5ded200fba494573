package com.elratia.common.as400.dm;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.as400.ex.JobNotFoundException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.SortField;

/**
 * Reads IBM i jobs: the active job list (as its DataSetProducer) and the attributes of one job.
 * Registered as "COMMON.OS400JobDM".
 */
public interface OS400JobDM extends IAbstractManager, DataSetProducer {
	public SortField[] getSortFields();

	/**
	 * A job is named by its three parts: name, user and number.
	 */
	public OS400Job getOS400Job(UserIdentity identity, String jobName, String jobUser, String jobNumber)
			throws JobNotFoundException, ResourceUnavailableException;

	/**
	 * Returns nothing, so the OS400Job passed in is the object that is refreshed. Throws
	 * JobNotFoundException when the job is gone.
	 */
	public void reloadJob(UserIdentity identity, OS400Job job) throws JobNotFoundException, ResourceUnavailableException;
}
