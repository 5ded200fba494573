/*
 * Checks that one TextFieldTableCellEditor, reused for two rows of a table, drops the first cell's
 * text when the next cell's value is null.
 */
package com.elratia.common.client.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * One editor serves every cell of a column.
 */
class TextFieldTableCellEditorTest
{
	@Test
	void startsEmptyOnACellWithoutValue()
	{
		TextFieldTableCellEditor editor = new TextFieldTableCellEditor(20);
		JTable table = new JTable(2, 1);

		editor.getTableCellEditorComponent(table, "first", false, 0, 0);
		// The second call passes a null value, so the editor must not keep the text of row 0.
		editor.getTableCellEditorComponent(table, null, false, 1, 0);

		assertEquals("", editor.getCellEditorValue());
	}
}
