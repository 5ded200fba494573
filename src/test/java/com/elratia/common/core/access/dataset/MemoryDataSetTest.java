/*
 * Checks two copies of a data set: ArrayDataSet.toArray over rows of mixed classes with a null,
 * and a TempFileDataSet made from an empty source.
 */
package com.elratia.common.core.access.dataset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Copies of a data set in memory (ArrayDataSet.toArray) and in a temp file (TempFileDataSet).
 */
class MemoryDataSetTest {

	@Test
	void rowsOfDifferentClassesAreCopiedToAnArray() throws Exception {
		Object[] rows = { Integer.valueOf(1), Long.valueOf(2), null, Double.valueOf(3.5) };
		// Integers, longs, a null and a double come back equal and in the same places.
		Object[] copy = ArrayDataSet.toArray(new ArrayDataSet<Object>(rows), true);
		assertArrayEquals(rows, copy);
	}

	@Test
	void anEmptyDataSetGetsAnEmptyTempFileCopy() throws Exception {
		// An empty source still gives a copy whose size is 0.
		TempFileDataSet<Object> copy = new TempFileDataSet<Object>(new ArrayDataSet<Object>(new Object[0]));
		try {
			assertEquals(0, copy.size());
		} finally {
			// close sits in finally, so it runs even if the size check fails.
			copy.close();
		}
	}
}
