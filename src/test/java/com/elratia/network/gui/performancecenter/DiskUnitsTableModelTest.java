package com.elratia.network.gui.performancecenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.network.core.busobj.DiskUnitMetrics;

import org.junit.jupiter.api.Test;

/**
 * Copying disk unit rows to the clipboard goes through getClipboardTextAt, cell by cell.
 */
class DiskUnitsTableModelTest {

	@Test
	void copiesACellWhoseMetricIsMissingAsEmptyText() {
		DiskUnitMetrics unit = new DiskUnitMetrics();
		unit.setDiskNumber(1);
		DiskUnitsTableModel model = new DiskUnitsTableModel() {
			{
				// With a synchronous fetch, the row is in the model as soon as setDataSet returns.
				setUseAsynchronousFetch(false);
			}
		};
		model.setDataSet(new ArrayDataSet<DiskUnitMetrics>(new DiskUnitMetrics[] { unit }));

		// The unit has no unit type metric (column 1).
		assertEquals("1", model.getClipboardTextAt(0, 0));
		// A missing metric copies as empty text rather than as "null" or an exception.
		assertEquals("", model.getClipboardTextAt(0, 1));
	}
}
