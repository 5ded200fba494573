/*
 * Builds a JobListDataSet from an in-memory JobList of three jobs, with a job manager whose
 * copyToProxy throws for the middle job, then reads all three rows in one call. The read is
 * expected to throw BadDataArrayException. Its array still holds the proxies of the first and
 * third jobs, with null in the failed slot. Its per-row bad-data exception is null for a good row
 * and carries the original failure for the bad one.
 */
package com.elratia.common.as400.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.as400.access.OS400JobDMAS400;
import com.elratia.common.as400.access.WrappedAS400NonSecure;
import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ExceptionErrorList;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;

import org.junit.jupiter.api.Test;

/**
 * The active job list over an in-memory job list; the one-time connection is never used.
 */
class JobListDataSetTest {

	/**
	 * One connection object shared by the job list and by every Job built in job().
	 */
	private final WrappedAS400NonSecure as400 = new WrappedAS400NonSecure("127.0.0.1", "USER");

	@Test
	void aJobThatFailsToConvertIsReportedWithTheOthers() throws Exception {
		as400.setOneTimeUse(true);
		Job[] jobs = { job("JOBA"), job("JOBB"), job("JOBC") };
		// load does nothing and getJobs ignores offset and length, so any range read sees the same
		// three jobs.
		JobList jobList = new JobList(as400) {
			@Override
			public synchronized void load() {
			}

			@Override
			public int getLength() {
				return jobs.length;
			}

			@Override
			public Job[] getJobs(int offset, int length) {
				return jobs;
			}
		};
		RuntimeException failure = new IllegalStateException("JOBB cannot be read");
		OS400JobDMAS400 mgr = new OS400JobDMAS400("POOL", "COMMON.OS400JobDM") {
			@Override
			public OS400ActiveJobProxy copyToProxy(Job job, OS400ActiveJobProxy existingProxy) {
				// Jobs are compared by identity, so only the second Job object fails to convert.
				if (job == jobs[1])
					throw failure;
				OS400ActiveJobProxy proxy = new OS400ActiveJobProxy();
				proxy.setJobName(job.getName());
				return proxy;
			}
		};

		DataSet ds = JobListDataSet.createDataSet(as400, jobList, mgr, null);
		// get(0, 3) asks for all three rows in one call, which lets the failure of one row be
		// reported alongside the rest.
		BadDataArrayException ex = assertThrows(BadDataArrayException.class, () -> ds.get(0, 3));

		Object[] rows = ex.getArray();
		assertEquals("JOBA", ((OS400ActiveJobProxy) rows[0]).getJobName());
		assertNull(rows[1]);
		assertEquals("JOBC", ((OS400ActiveJobProxy) rows[2]).getJobName());
		// Index 0 is a good row, so no bad-data exception is built for it.
		assertNull(ex.createBadDataException(0));
		assertSame(failure, ((ExceptionErrorList) ex.createBadDataException(1).getErrorList()).getExceptions()[0]);
	}

	private Job job(String name) {
		// resetStatistics is overridden as a no-op on each Job.
		return new Job(as400, name, "QUSER", "123456") {
			@Override
			public void resetStatistics() {
			}
		};
	}
}
