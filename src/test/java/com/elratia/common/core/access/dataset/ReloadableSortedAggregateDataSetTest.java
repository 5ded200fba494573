/*
 * Adds one data set whose reload blocks until released to a sorted aggregate, interrupts the test
 * thread, and calls reload, which is expected to fail with DataSetException. size must then return
 * within five seconds, so a failed reload may not leave readers locked out. The latch is released
 * in finally so the member's reload can end.
 */
package com.elratia.common.core.access.dataset;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.elratia.common.core.access.DataSetException;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * Readers of a sorted aggregate wait while it reloads, and go on once the reload has ended.
 */
class ReloadableSortedAggregateDataSetTest {

	@Test
	void interruptedReloadLetsLaterReadersGoOn() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		ReloadableSortedAggregateDataSet<Object> aggregate = new ReloadableSortedAggregateDataSet<Object>(null);
		aggregate.add(new OneRowDataSet(release));
		try {
			// Setting the interrupt flag before reload means any interruptible wait inside it
			// throws at once.
			Thread.currentThread().interrupt();
			assertThrows(DataSetException.class, aggregate::reload);

			// assertTimeoutPreemptively runs size on another thread and fails the test after five
			// seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(5), aggregate::size);
		} finally {
			release.countDown();
		}
	}

	/** One row; its reload waits until the test releases it. */
	static class OneRowDataSet implements ReloadableDataSet<Object> {
		private final CountDownLatch release;

		OneRowDataSet(CountDownLatch release) {
			this.release = release;
		}

		public int reload() {
			try {
				// Swallows the interrupt and still returns 1, so this member's reload ends only
				// through the latch.
				release.await();
			} catch (InterruptedException ex) {
			}
			return 1;
		}

		public Object[] get(int offset, int length) {
			return new Object[] { "row" };
		}

		public int size() {
			return 1;
		}

		public void close() {
		}
	}
}
