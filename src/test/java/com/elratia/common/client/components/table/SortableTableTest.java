/*
 * Uses a one-column NamesModel that is both a SortableTableModel and a SpecialCopyToClipboard, so
 * SortableTable's sorting and copying can be checked against what the model reports. The sort test
 * runs headless: it maps a SortField to a column through getSortFieldForColumn and passes sort
 * fields through to the model. The copy test needs a display. It puts the table in a packed frame,
 * runs the copy action on the event thread and polls the system clipboard.
 */
package com.elratia.common.client.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

/**
 * Sorting and copying through a SortableTable, which shows its model behind a refresh column.
 */
class SortableTableTest
{
	/** One sortable column; copies give the model's own clipboard text. */
	static class NamesModel extends AbstractTableModel implements SortableTableModel, SpecialCopyToClipboard
	{
		/**
		 * The rows start in reverse alphabetical order, so the copied text shows the model's order
		 * and not a sorted one.
		 */
		final String[] names = { "beta", "alpha" };
		/**
		 * Keeps the array last passed to setSortFields so the test can check that it arrived.
		 */
		SortField[] applied;

		public int getRowCount() { return names.length; }
		public int getColumnCount() { return 1; }
		public Object getValueAt(int row, int column) { return names[row]; }
		public SortField getSortFieldForColumn(int column)
		{
			// Column 0 sorts by field 7, and every other column has no sort field.
			return column == 0 ? new GenericSortField(7, SortField.SORT_DESCENDING) : null;
		}
		public void setSortFields(SortField[] sortFields) { applied = sortFields; }
		public void closeDataSet() { }
		public String getClipboardTextAt(int row, int column) { return "<" + names[row] + ":" + column + ">"; }
	}

	@Test
	void sortsByTheColumnOfTheSortFieldInTheChosenDirection()
	{
		NamesModel model = new NamesModel();
		SortableTable table = new SortableTable(model);

		// The table keeps the ascending direction asked for here, although the column's own sort
		// field is descending.
		table.setCurrentSort(new GenericSortField(7, SortField.SORT_ASCENDING));
		SortField current = table.getCurrentSort();
		assertEquals(7, current.getField());
		assertTrue(current.isAscending());

		// A field no column sorts by is not kept for a plain model.
		table.setCurrentSort(new GenericSortField(99, SortField.SORT_ASCENDING));
		assertNull(table.getCurrentSort());

		SortField[] fields = { new GenericSortField(7, SortField.SORT_DESCENDING) };
		table.setSortFields(fields);
		// The model gets the same array instance the table was given.
		assertSame(fields, model.applied);
	}

	@Test
	void copiesTheModelsClipboardTextWithoutTheRefreshColumn() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		// The clipboard is emptied first, so the polling loop below waits for new text instead of
		// reading old contents.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
		SortableTable table = new SortableTable(new NamesModel());
		HSJFrame frame = new HSJFrame();
		try
		{
			frame.getContentPane().add(new JScrollPane(table));
			frame.pack();
			HSAction copy = TableUtilities.setupCopyAction(table);
			// Selecting and copying both run on the event thread, in that order.
			SwingUtilities.invokeAndWait(() -> {
				table.selectAll();
				copy.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "copy"));
			});

			String copied = "";
			// Polls up to 100 times at 100 ms, about ten seconds, in case the clipboard content
			// arrives after invokeAndWait returns.
			for (int i = 0; i < 100 && copied.isEmpty(); i++)
			{
				Thread.sleep(100);
				copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			}
			// One line per row with the model's clipboard text for column 0 only; trim drops any
			// trailing line break.
			assertEquals("<beta:0>\n<alpha:0>", copied.trim());
		}
		finally
		{
			// Disposed on the event thread, and reached even when an assertion fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
