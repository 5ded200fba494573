package com.elratia.common.core.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * A time filter's value goes into the criteria as a packed hhmmss number and is read back from it,
 * as a saved filter is shown again.
 */
class FilterFieldPackedTimeTest {

	@Test
	void timesJustAfterMidnightAreReadBackFromTheCriteria() {
		FilterFieldPackedTime field = new FilterFieldPackedTime("Time", "STTIME");
		// Packed hhmmss loses leading zeros: 00:00:05 is 5, 00:00:30 is 30 and 09:30:00 is 93000.
		// Reading back must rebuild them from fewer than six digits.
		int[][] times = { { 0, 0, 0 }, { 0, 0, 5 }, { 0, 0, 30 }, { 9, 30, 0 } };
		for (int[] hms : times) {
			Date value = new GregorianCalendar(2024, Calendar.MARCH, 4, hms[0], hms[1], hms[2]).getTime();
			FilterCriteria criteria = field.getFilterCriteria(FilterFieldConstants.OPERATOR_EQUALS, value);

			// Only the time fields are compared; the date is not checked.
			Calendar back = Calendar.getInstance();
			back.setTime((Date) field.getValueFromCriteria(criteria));
			assertEquals(hms[0], back.get(Calendar.HOUR_OF_DAY));
			assertEquals(hms[1], back.get(Calendar.MINUTE));
			assertEquals(hms[2], back.get(Calendar.SECOND));
		}
	}
}
