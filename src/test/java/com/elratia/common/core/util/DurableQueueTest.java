/*
 * Pushes 20,000 records into a DurableQueue file, then pops them all while a second thread calls
 * peek in a loop. The test checks that the pops return every record exactly once, in push order,
 * and that no peek threw.
 */
package com.elratia.common.core.util;

import static org.junit.jupiter.api.Assertions.assertIterableEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DurableQueue hands out each record once, in order, while other threads use it.
 */
class DurableQueueTest {

	@TempDir
	Path dir;

	@Test
	void aPeekRacingThePopsNeitherRepeatsNorSkipsARecord() throws Exception {
		DurableQueue queue = new DurableQueue(dir.resolve("race.q").toString());
		List<String> pushed = new ArrayList<String>();
		for (int i = 0; i < 20000; i++) {
			pushed.add(String.format("record %06d", i));
			queue.push(pushed.get(i));
		}

		AtomicBoolean popped = new AtomicBoolean();
		AtomicReference<Exception> peekFailure = new AtomicReference<Exception>();
		Thread peeker = new Thread(() -> {
			// popped is set after the last pop, which ends this loop, and only the first peek
			// failure is kept.
			while (!popped.get()) {
				try {
					queue.peek();
				} catch (Exception ex) {
					peekFailure.compareAndSet(null, ex);
				}
			}
		});
		peeker.start();

		List<Serializable> records = new ArrayList<Serializable>();
		// pop returning null marks the queue as empty and ends the loop.
		for (Serializable next = queue.pop(); next != null; next = queue.pop()) {
			records.add(next);
		}
		popped.set(true);
		// Waits up to five seconds for the peeker to see the flag before the queue is closed.
		peeker.join(5000);
		queue.close();

		assertIterableEquals(pushed, records);
		assertNull(peekFailure.get());
	}
}
