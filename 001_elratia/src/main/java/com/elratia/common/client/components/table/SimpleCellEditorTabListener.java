package com.elratia.common.client.components.table;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

/**
 * SimplecellEditorTabListener sets up a tabbing environment for table cell editors.
 */
public class SimpleCellEditorTabListener extends KeyAdapter {

	protected TableCellEditor cellEditor;
	protected JTable table = null;
	protected JComponent editorComp;

	public SimpleCellEditorTabListener(JTable table, TableCellEditor cellEditor, JComponent editorComp) {
		this.table = table;
		this.editorComp = editorComp;
		this.cellEditor = cellEditor;
	}

	/**
	 * Invoked when a key has been pressed. See the class description for {@link KeyEvent} for a definition of a key
	 * pressed event.
	 */
	@Override
	public void keyPressed(KeyEvent ev) {
		processKeyEvent(ev);
	}

	/**
	 * Invoked when a key has been typed. See the class description for {@link KeyEvent} for a definition of a key typed
	 * event.
	 */
	@Override
	public void keyTyped(KeyEvent ev) {
		processKeyEvent(ev);
	}

	/**
	 * Tab and Shift+Tab move editing between cells and are consumed so the table's own traversal
	 * does not also run; Enter only commits the edit.
	 */
	protected void processKeyEvent(KeyEvent ev) {
		int selectedCol = table.getSelectedColumn();
		int selectedRow = table.getSelectedRow();
		int columnCount = table.getColumnCount();
		int maxRows = table.getRowCount();
		KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ev);

		if (KeyStroke.getKeyStroke("TAB").equals(ks)) {
			// if it's the last cell in the table move focus out of the table.
			if (selectedRow == maxRows - 1 && selectedCol == columnCount - 1) {
				stopEditing();
				table.transferFocus();
			} else {
				editNextCell();
			}
			ev.consume();
		} else if (KeyStroke.getKeyStroke("shift TAB").equals(ks)) {
			// if it's the first cell in the table move focus out of the table.
			if (selectedRow == 0 && selectedCol == 1) {
				stopEditing();
				table.transferFocusBackward();
			} else {
				editPrevCell();
			}
			ev.consume();
		} else if (KeyStroke.getKeyStroke("ENTER").equals(ks)) {
			stopEditing();
		}
	}

	/**
	 * Changes the editing cell to the next editable cell, or does nothing if it's the last cell in the table.
	 * 
	 * @return true only if the editing cell has changed
	 */
	public boolean editNextCell() {
		// Positions are read before stopEditing, because once editing stops the table reports -1
		// for the editing row and column.
		int curRow = table.getEditingRow();
		int curColumn = table.getEditingColumn();
		int columnCount = table.getColumnCount();

		stopEditing();

		// the remaining columns in this row
		for (int i = curColumn + 1; i < columnCount; i++) {
			if (table.isCellEditable(curRow, i)) {
				table.changeSelection(curRow, i, false, false);

				return table.editCellAt(curRow, i);
			}
		}

		// not found, look at the next row
		for (int i = 0; i < columnCount; i++) {
			// No upper bound check on curRow + 1; the last-row case relies on processKeyEvent
			// leaving the table before this point.
			if (table.isCellEditable(curRow + 1, i)) {
				table.changeSelection(curRow + 1, i, false, false);

				return table.editCellAt(curRow + 1, i);
			}
		}

		return false;
	}

	/**
	 * Changes the editing cell to the previous editable cell, or does nothing if it's the first cell in the table.
	 * 
	 * @return true only if the editing cell has changed
	 */
	public boolean editPrevCell() {
		int curRow = table.getEditingRow();
		int curColumn = table.getEditingColumn();
		int columnCount = table.getColumnCount();

		stopEditing();

		// the preceding columns in this row
		for (int i = curColumn - 1; i >= 0; i--) {
			if (table.isCellEditable(curRow, i)) {
				table.changeSelection(curRow, i, false, false);

				return table.editCellAt(curRow, i);
			}
		}

		// not found, look at the previous row
		for (int i = columnCount - 1; i >= 0; i--) {
			// Row 0 has no previous row, so the curRow > 0 guard ends the search without touching
			// row -1.
			if (curRow > 0 && table.isCellEditable(curRow - 1, i)) {
				table.changeSelection(curRow - 1, i, false, false);

				return table.editCellAt(curRow - 1, i);
			}
		}

		return false;
	}

	/**
	 * Closes (commits) the current edit window, if open.
	 */
	public void stopEditing() {
		// With no editor supplied, navigation still moves the selection but commits nothing.
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
	}
}
