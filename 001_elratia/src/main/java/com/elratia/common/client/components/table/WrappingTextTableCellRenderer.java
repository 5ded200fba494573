package com.elratia.common.client.components.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders text wrapped at word boundaries to the width of its column. The minimum size of the
 * returned component holds the height the wrapped text needs, so callers can size the row to it.
 */
public class WrappingTextTableCellRenderer extends JTextArea implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public WrappingTextTableCellRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		// Opaque, so the background colour set for each cell is painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		// One component renders every cell, so null is needed to clear a focus border left by the
		// previous cell.
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		setText(value == null ? "" : value.toString());

		// Lay the text out at the column's width so the preferred height is the wrapped height.
		int width = table.getColumnModel().getColumn(column).getWidth();
		// A height of Short.MAX_VALUE leaves room for any number of lines; only the width decides
		// where lines wrap.
		setSize(new Dimension(width, Short.MAX_VALUE));
		Dimension wrapped = getPreferredSize();
		setMinimumSize(new Dimension(width, wrapped.height));
		return this;
	}
}
