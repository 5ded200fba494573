package com.elratia.network.gui.licensemanager.guide;

import com.elratia.network.gui.images.NETImages;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the host column of the node licenses table: the host name with the host icon; an
 * empty cell gets no icon.
 */
public class NodeHostRenderer implements TableCellRenderer {

	private TableCellRenderer childRenderer = new DefaultTableCellRenderer();

	private static final ImageIcon IMG_HOST = NETImages.getImage(NETImages.HOST_CONNECTED_16);

	public NodeHostRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast relies on DefaultTableCellRenderer returning a JLabel.
		JLabel comp = (JLabel) this.childRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value != null && value.toString().trim().length() > 0) {
			comp.setIcon(IMG_HOST);
		} else {
			comp.setIcon(null);
		}
		return comp;
	}
}
