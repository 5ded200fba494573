package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.OS400JobDMAS400;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;

import java.util.Vector;

/**
 * Provides a DataSet implementation around Job Lists.
 *
 */
public class JobListDataSet implements DataSet {
	/**
	 * The default row count threshold..
	 */
	public static final int DEFAULT_THRESHOLD = 200;

	private WrappedAS400 as400;

	// Data members
	private JobList jobList; // The actual JobList

	private boolean isClosed = false;

	private OS400JobDMAS400 mgr;

	int numberOfFilteredJobs;

	String subsystemFilter = null; // a substring
	String userFilter = null; // full name
	Job[] filteredList = new Job[0];

	// This is not filtered
	Job[] unfilteredList = new Job[0];

	/**
	 * Constructor.
	 *
	 * @param as400 The server to which the JobList belongs.
	 * @param jobList The JobList.
	 * @param mgr The OS400Job Data Manager that is being used to convert the Jobs to proxies.
	 * @throws DataSetException If there is an error opening the JobList.
	 */
	private JobListDataSet(WrappedAS400 as400, JobList jobList, OS400JobDMAS400 mgr, DataFilter filter) throws DataSetException {
		// The arguments are checked one at a time; as400 is assigned before jobList and mgr are
		// checked.
		if (as400 == null)
			throw new NullPointerException("The AS400 object passed in is null.");
		this.as400 = as400;

		if (jobList == null)
			throw new NullPointerException("The job list passed in is null.");

		if (mgr == null)
			throw new NullPointerException("The OS400JobDM passed in is null.");

		this.mgr = mgr;
		this.jobList = jobList;

		// Retrieve the "special" filters, if any
		if (filter != null) {
			// Field names match case-insensitively. If a field repeats, the last criterion wins,
			// and its value must be a String.
			FilterCriteria[] criteria = filter.getCriteria();

			if ((criteria != null) && (criteria.length > 0)) {
				for (int i = 0; i < criteria.length; i++) {
					if (criteria[i].getFieldName().equalsIgnoreCase("subsystem")) {
						subsystemFilter = (String) criteria[i].getValue();
					}
					if (criteria[i].getFieldName().equalsIgnoreCase("jobuser")) {
						userFilter = (String) criteria[i].getValue();
					}
				}
			}
		}

		// Load the Job List
		try {
			// The list must be loaded before getLength and getJobs reflect the server's jobs.
			jobList.load();
		} catch (Exception ex) {
			throw new DataSetException("There was a problem loading the job list.", ex);
		}

		if ((subsystemFilter == null) && (userFilter == null)) {
			Job[] jobs = null;
			try {
				// A failure here is swallowed and leaves jobs null, so unfilteredList also stays
				// null.
				jobs = jobList.getJobs(0, jobList.getLength());
			} catch (Exception e) {
			}

			if ((jobs != null) && (jobs.length > 0)) {
				Vector<Job> v = new Vector<>();
				for (int i = 0; i < jobs.length; i++) {
					Job job = jobs[i];
					try {
						// Jobs whose statistics cannot be reset are silently dropped from the
						// list.
						job.resetStatistics();
						v.add(job);
					} catch (Exception e) {
					}
				}
				unfilteredList = new Job[v.size()];

				if (v.size() > 0)
					v.toArray(unfilteredList);
			}
		} else {
			Job[] jobs = null;
			try {
				jobs = jobList.getJobs(0, jobList.getLength());
			} catch (Exception e) {
			}

			if ((jobs != null) && (jobs.length > 0)) {
				Vector<Job> v = new Vector<>();
				for (int i = 0; i < jobs.length; i++) {
					Job job = jobs[i];
					try {
						job.resetStatistics();

						// A job is kept if either filter matches. Subsystem is a case-sensitive
						// substring match; user is a case-insensitive full-name match.
						if (((subsystemFilter != null) && job.getSubsystem().contains(subsystemFilter)) || ((userFilter != null) && (job.getUser().equalsIgnoreCase(userFilter))))
							v.add(job);
					} catch (Exception e) {
					}
				}
				filteredList = new Job[v.size()];

				if (v.size() > 0)
					v.toArray(filteredList);
			}
		}

		// Sleep to allow the job statistics to repopulate
		try {
			// Statistics were just reset, so every construction blocks about 750 ms to let them
			// repopulate. An interrupt is swallowed.
			Thread.sleep(750);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Creates a dataset using the passed in parameters and the default threshold.
	 *
	 * @param as400 The server to which the JobList belongs.
	 * @param jobList The JobList.
	 * @param mgr The OS400Job Data Manager that is being used to convert the Jobs to proxies.
	 * @return DataSet Either a JobListDataSet or an ArrayDataSet.
	 * @throws DataSetException If there is an error working with the JobList.
	 */
	public static DataSet createDataSet(WrappedAS400 as400, JobList jobList, OS400JobDMAS400 mgr, DataFilter filter) throws DataSetException {
		// This overload passes a threshold of 100 (200 / 2), not DEFAULT_THRESHOLD itself.
		return createDataSet(as400, jobList, mgr, JobListDataSet.DEFAULT_THRESHOLD / 2, filter);
	}

	/**
	 * @param as400 The server to which the JobList belongs.
	 * @param jobList The JobList.
	 * @param mgr The OS400Job Data Manager that is being used to convert the Jobs to proxies.
	 * @param threshold The size at which point the DataSet should revert to an ArrayDataSet.
	 * @return DataSet Either a JobListDataSet or an ArrayDataSet.
	 * @throws DataSetException If there is an error working with the JobList.
	 */
	public static DataSet createDataSet(WrappedAS400 as400, JobList jobList, OS400JobDMAS400 mgr, int threshold, DataFilter filter) throws DataSetException {
		DataSet myDS = new JobListDataSet(as400, jobList, mgr, filter);

		// checkThreshold may return an ArrayDataSet in place of this instance.
		return ArrayDataSet.checkThreshold(myDS, threshold);
	}

	/**
	 * @param as400 The server to which the JobList belongs.
	 * @param jobList The JobList.
	 * @param mgr The OS400Job Data Manager that is being used to convert the Jobs to proxies.
	 * @param threshold The size at which point the DataSet should revert to an ArrayDataSet.
	 * @return DataSet Either a JobListDataSet or an ArrayDataSet.
	 * @throws DataSetException If there is an error working with the JobList.
	 */
	public static DataSet createDataSet(WrappedAS400 as400, JobList jobList, OS400JobDMAS400 mgr, int threshold) throws DataSetException {
		DataSet myDS = new JobListDataSet(as400, jobList, mgr, null);

		return ArrayDataSet.checkThreshold(myDS, threshold);
	}

	/**
	 * Returns an Object[] with element representing the requested row and length.
	 * <p>
	 * Required by the <code>DataSet</code> interface.
	 *
	 * @param inOffset The Zero-based offset into the job list where retrieval will begin.
	 * @param inLength The length of data requested.
	 * @return Object[] A collection of resolved Jobs. The length may not be equal to the amount requested, but will not be longer than the requested amount. A return value of 0 indicates no data has
	 *         been retrieved.
	 * @throws DataSetException If the DataSet has been closed.
	 * @throws BadDataArrayException If there were errors converting to Proxies.
	 */
	@Override
	public Object[] get(int inOffset, int inLength) throws DataSetException, BadDataArrayException {
		if (isClosed)
			throw new DataSetException("This DataSet has been closed.");

		Object[] ourArray = null;

		ErrorTable errorTable = new ErrorTable();

		int j = 0;
		int lastLength = 0;
		int lastPos;
		// Check to see if this "get" is filtered
		if (subsystemFilter != null) {
			// The end is clamped to the list size. With offset 90, length 20 and 100 jobs, 10
			// elements are returned.
			lastPos = inOffset + inLength;
			if (lastPos > filteredList.length)
				lastPos = filteredList.length;

			ourArray = new OS400ActiveJobProxy[lastPos - inOffset];

			for (int i = inOffset; i < lastPos; i++) {
				OS400ActiveJobProxy proxy = null;
				try {
					// A job that fails to convert leaves a null slot at its position, and its error is
					// recorded under that position in the returned array.
					proxy = mgr.copyToProxy(filteredList[i], null);
					ourArray[i - inOffset] = proxy;
				} catch (Exception e) {
					errorTable.addException(i - inOffset, e);
				}
			}
		} else if (userFilter != null) {
			lastPos = inOffset + inLength;
			if (lastPos > filteredList.length)
				lastPos = filteredList.length;

			ourArray = new OS400ActiveJobProxy[lastPos - inOffset];

			for (int i = inOffset; i < lastPos; i++) {
				OS400ActiveJobProxy proxy = null;
				try {
					proxy = mgr.copyToProxy(filteredList[i], null);
					ourArray[i - inOffset] = proxy;
				} catch (Exception e) {
					errorTable.addException(i - inOffset, e);
				}
			}
		} else {
			// Not filtered get behavior
			lastPos = inOffset + inLength;
			if (lastPos > unfilteredList.length)
				lastPos = unfilteredList.length;

			ourArray = new OS400ActiveJobProxy[lastPos - inOffset];
			for (int i = inOffset; i < lastPos; i++) {
				OS400ActiveJobProxy proxy = null;
				try {
					proxy = mgr.copyToProxy(unfilteredList[i], null);
					ourArray[i - inOffset] = proxy;
				} catch (Exception e) {
					errorTable.addException(i - inOffset, e);
				}
			}
		}

		if (errorTable.getBadObjectCount() > 0)
			throw new BadDataArrayException("A data error occurred.", ourArray, errorTable);
		else
			return ourArray;
	}

	/**
	 * Returns the number of jobs in the list. Required by the <code>DataSet</code> interface.
	 *
	 * @return The number of jobs in the list.
	 * @throws DataSetException If the DataSet has been closed.
	 */
	@Override
	public int size() throws DataSetException {
		if (isClosed)
			throw new DataSetException("This DataSet has been closed.");

		// Check to see if this "get" is filtered
		if ((subsystemFilter == null) && (userFilter == null))
			return unfilteredList.length;
		else
			return filteredList.length;
	}

	/**
	 * Closes the AS400 connection. Required by the DataSet interface.
	 *
	 * @throws DataSetException If the AS400 connection cannot be closed.
	 */
	@Override
	public void close() throws DataSetException {
		if (isClosed)
			return;

		// The flag is set before closing, so a second close is a no-op even if this one throws.
		isClosed = true;

		try {
			as400.close();
		} catch (Exception ex) {
			throw new DataSetException("Unable to close the AS400 connection.", ex);
		}
	}

}
