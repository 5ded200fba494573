package com.elratia.network.gui.licensemanager;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the apply column of the license guide tables: a Boolean apply flag as a check box,
 * any other value (the "applied" text of a license already applied) as a plain label.
 */
public class ApplyCellRenderer implements TableCellRenderer {

	private TableCellRenderer childRenderer = new DefaultTableCellRenderer();

	private JCheckBox checkBox = new JCheckBox();

	public ApplyCellRenderer() {
		this.checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		this.checkBox.setBorderPainted(false);
		this.checkBox.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Boolean) {
			this.checkBox.setSelected(((Boolean) value).booleanValue());
			this.checkBox.setEnabled(table.isCellEditable(row, column));
			this.checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			this.checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			return this.checkBox;
		}
		return this.childRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
