package com.elratia.common.client.components.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell the way the table header renders its columns, for row-header columns. Tables
 * move the selection off cells with this renderer.
 */
public class HeaderLookalikeTableCellRenderer extends DefaultTableCellRenderer implements NonOverridableRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		JTableHeader header = table == null ? null : table.getTableHeader();
		TableCellRenderer headerRenderer = header == null ? null : header.getDefaultRenderer();
		if (headerRenderer != null)
			return headerRenderer.getTableCellRendererComponent(table, value, false, false, -1, column);
		// Without a header, falls back to the default renderer, still unselected and unfocused.
		return super.getTableCellRendererComponent(table, value, false, false, row, column);
	}
}
