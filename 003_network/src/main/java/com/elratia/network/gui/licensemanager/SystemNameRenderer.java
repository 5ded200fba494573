/*
 * The icon codes come from the system column of LicenseManagerTM: 1 for a license with a basic ID,
 * 2 for a name found in a system definition, 3 for the "*ALL" key and 4 for an undefined system.
 * Any other code gets the empty icon.
 */
package com.elratia.network.gui.licensemanager;

import com.elratia.network.gui.images.NETImages;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * TableCellRenderer for system name cells. The cell is rendered by a default renderer and then
 * given an icon chosen by the image type of the SystemNameObject.
 */
public class SystemNameRenderer implements TableCellRenderer {

	/**
	 * The single default renderer's JLabel is reused for every cell, and values that are not
	 * SystemNameObject pass through without an icon change.
	 */
	private TableCellRenderer childRenderer = new DefaultTableCellRenderer();

	private static final ImageIcon IMG_DEF_NET   = NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
	private static final ImageIcon IMG_DEF_USER  = NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
	private static final ImageIcon IMG_UNDEF     = NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
	private static final ImageIcon IMG_GENERIC_TEMP = NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
	private static final ImageIcon IMG_EMPTY = NETImages.getImage("com/elratia/common/client/images/empty_action_16.gif");


	public SystemNameRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel comp = (JLabel) childRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof SystemNameObject){
			SystemNameObject system = (SystemNameObject)value;
			// The order of the cases does not matter; an image code that was never set falls to
			// the default empty icon.
			switch (system.getImage()) {
			case 1: 
				comp.setIcon(IMG_DEF_NET);
				break;
			case 2:
				comp.setIcon(IMG_DEF_USER);
				break;
			case 4: 
				comp.setIcon(IMG_UNDEF);
				break;
			case 3:
				comp.setIcon(IMG_GENERIC_TEMP);
				break;
			default:
				comp.setIcon(IMG_EMPTY);
			}
		}

		return comp;
	}
}
