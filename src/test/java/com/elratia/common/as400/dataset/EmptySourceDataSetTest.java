/*
 * Checks JobListDataSet and MessageDataSet over sources of length zero. The job data set must
 * report size 0 and return an empty array. Reading two rows from an empty message source must
 * return within five seconds, and every entry it gives must be null. Both sources are stubbed in
 * memory, and the WrappedAS400NonSecure instance is only passed along.
 */
package com.elratia.common.as400.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.elratia.common.as400.access.OS400JobDMAS400;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400NonSecure;
import com.elratia.common.core.access.DataSet;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QueuedMessage;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Data sets over an IBM i list that holds nothing: the list's source is a plain in-memory one, the
 * connection is never used.
 */
class EmptySourceDataSetTest {

	private final WrappedAS400NonSecure as400 = new WrappedAS400NonSecure("127.0.0.1", "USER");

	@Test
	void emptyJobListGivesNoRows() throws Exception {
		// The anonymous JobList overrides load, getLength and getJobs, so nothing is requested
		// from the system and the list reports zero jobs.
		JobList noJobs = new JobList(as400) {
			@Override
			public synchronized void load() {
			}

			@Override
			public int getLength() {
				return 0;
			}

			@Override
			public Job[] getJobs(int offset, int length) {
				return new Job[0];
			}
		};

		// A threshold of -1 keeps the JobListDataSet itself rather than a copy in memory.
		DataSet ds = JobListDataSet.createDataSet(as400, noJobs, new OS400JobDMAS400("POOL", "COMMON.OS400JobDM"), -1);

		assertEquals(0, ds.size());
		// Ten rows are asked for from offset 0, and the job data set must return no entries at all
		// rather than padding.
		assertEquals(0, ds.get(0, 10).length);
	}

	@Test
	void readingPastTheEndOfMessagesReturns() throws Exception {
		MessageSource noMessages = new MessageSource() {
			public void close() {
			}

			public QueuedMessage[] getMessages(int offset, int length) {
				return new QueuedMessage[0];
			}

			public int getLength() {
				return 0;
			}

			public WrappedAS400 getSystem() {
				return as400;
			}

			public void load() {
			}
		};
		DataSet ds = MessageDataSet.createDataSet(noMessages, -1);

		// assertTimeoutPreemptively runs the read in another thread and fails after five seconds,
		// so a read that keeps waiting for rows that never come fails the test instead of hanging
		// it.
		Object[] rows = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ds.get(0, 2));
		for (Object row : rows)
			assertNull(row);
	}
}
