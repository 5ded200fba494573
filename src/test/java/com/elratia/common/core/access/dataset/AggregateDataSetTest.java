/*
 * Builds an aggregate of two array data sets, the second of which holds a BadDataException in
 * place of its second row, and reads three rows starting at offset 1, across both sets. The read
 * is expected to throw BadDataArrayException. Its array should hold "b", "c" and "d", with the bad
 * row's value in its slot, along with a bad-data exception for index 2 of the range.
 */
package com.elratia.common.core.access.dataset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ExceptionErrorList;

import org.junit.jupiter.api.Test;

/**
 * A range read across the data sets of an aggregate, where one of them holds a row with bad data.
 */
class AggregateDataSetTest {

	@Test
	void badRowInASecondDataSetIsReportedAtItsPlaceInTheRange() throws Exception {
		AggregateDataSet<Object> aggregate = new AggregateDataSet<Object>();
		aggregate.add(new ArrayDataSet<Object>(new Object[] { "a", "b" }));
		aggregate.add(new ArrayDataSet<Object>(new Object[] { "c", new BadDataException("d", new ExceptionErrorList()) }));

		// Offset 1 in the aggregate is "b" in the first set, and offsets 2 and 3 map to rows 0 and
		// 1 of the second set, so the bad row lands at index 2 of the result.
		BadDataArrayException ex = assertThrows(BadDataArrayException.class, () -> aggregate.get(1, 3));

		assertArrayEquals(new Object[] { "b", "c", "d" }, ex.getArray());
		assertNotNull(ex.createBadDataException(2));
	}
}
