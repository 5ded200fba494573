/*
 * Adds arrow-key row navigation to a cell editor's key handling. The superclass gets each key
 * event first. Only if it leaves the event unconsumed do UP and DOWN try to move editing to the
 * same column in the row above or below. The event is consumed only when a move actually happens,
 * so on the first or last row the key passes on unconsumed.
 */
package com.elratia.common.client.components.table;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

public class CompositeCellEditorKeyListener extends SimpleCellEditorTabListener {

	public CompositeCellEditorKeyListener(JTable table, TableCellEditor cellEditor, JComponent editorComp) {
		super(table, cellEditor, editorComp);
	}

	protected void processKeyEvent(KeyEvent ev) {

		super.processKeyEvent(ev);

		if (!ev.isConsumed()) {

			KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ev);
			if (KeyStroke.getKeyStroke("UP").equals(ks)) {
				if (goPrevRowCell())
					ev.consume();
			}
			else if (KeyStroke.getKeyStroke("DOWN").equals(ks)) {
				if (goNextRowCell())
					ev.consume();
			}

		}

	}

	/**
	 * Returns false on row 0. Otherwise stopEditing runs before focus returns to the table and the
	 * selection moves one row up.
	 */
	public boolean goPrevRowCell() {

		int curRow = table.getEditingRow();
		int curColumn = table.getEditingColumn();

		if (curRow > 0) {

	        stopEditing();

	        table.requestFocusInWindow();

	        table.changeSelection(curRow-1, curColumn, false, false);

	        return true;

		}

		return false;

	}

	public boolean goNextRowCell() {

		int curRow = table.getEditingRow();
		int curColumn = table.getEditingColumn();
		int rowCount = table.getRowCount();

		// Example: with 5 rows, editing row 4 fails the test 4 < 4, so the method returns false
		// and the DOWN key stays unconsumed.
		if (curRow < rowCount - 1) {

	        stopEditing();

	        table.requestFocusInWindow();

	        table.changeSelection(curRow+1, curColumn, false, false);

	        return true;

		}

		return false;

	}

}
