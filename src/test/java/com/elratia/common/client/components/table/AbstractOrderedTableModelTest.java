/*
 * Checks that removeSelectedRows removes rows by index rather than by equality. The anonymous
 * model uses as its data the same list that is passed in.
 */
package com.elratia.common.client.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rows removed from an ordered table model.
 */
class AbstractOrderedTableModelTest
{
	@Test
	void removesTheSelectedRowWhenAnEarlierRowIsEqual()
	{
		// The equal values at indexes 0 and 2 are what let the test tell index removal from
		// first-match removal.
		final List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "a", "c"));
		AbstractOrderedTableModel model = new AbstractOrderedTableModel()
		{
			public List getDataList() { return rows; }
			public Object createNewDataObject() { return ""; }
			public int getRowCount() { return rows.size(); }
			public int getColumnCount() { return 1; }
			public Object getValueAt(int row, int column) { return rows.get(row); }
		};

		List removed = model.removeSelectedRows(rows, new int[] { 2 });

		assertEquals(Arrays.asList("a"), removed);
		// Removing index 2 leaves a, b, c, while removing the first equal a would leave b, a, c.
		assertEquals(Arrays.asList("a", "b", "c"), rows);
	}
}
