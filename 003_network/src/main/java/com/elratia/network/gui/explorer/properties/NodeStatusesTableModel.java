/*
 * Backs a Swing table of product instances, one row each, with a product icon, name, description
 * and three escalation flags (attention, warning, informational). The flags are the only editable
 * cells. setData installs the rows and keeps a clone of each one as a snapshot. Edits made through
 * setValueAt change the held objects directly, and getChangedData reports the rows that no longer
 * equal their snapshot. setData has to run before getChangedData, which reads both arrays without
 * a null check, while getValueAt and getRowCount treat a missing array as an empty table.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.gui.images.NETImages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeStatusesTableModel extends AbstractTableModel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeStatusesTableModel.class.getName());
	// create a logger for this class
	private static Logger logger = LogManager.getLogger(NodeStatusesTableModel.class);

	/**
	 * Column 0 has an empty heading because it shows only an icon; the order of these six headings
	 * fixes the column indexes used by getValueAt, setValueAt and getColumnClass.
	 */
	private String[] columnHeadings = new String[] {
			"", rbh.getStdMsg("product"), rbh.getStdMsg("description"), rbh.getStdMsg("attention_noun"),
			rbh.getStdMsg("warning_noun"), rbh.getStdMsg("informational_noun")
	};

	/**
	 * The array passed to setData, held as given, so edits through setValueAt write into the
	 * caller's own objects.
	 */
	private ProductInstance[] productInstances;
	/**
	 * Clones of the rows as they were when setData ran, compared index by index in getChangedData.
	 */
	private ProductInstance[] initialProductInstances;

	@Override
	public Object getValueAt(int row, int col) {
		if (productInstances == null) {
			return null;
		} else {

			// The product code is matched ignoring case, so "alr" and "ALR" both get the alert
			// icon; any code not listed falls through to the default image at the end.
			if (col == 0) {

				// Set the image for the given product instance
				if (productInstances[row].getProductCode().equalsIgnoreCase("USR")) {
					// User Apps
					return NETImages.getImage("com/elratia/network/gui/images/user-app-indiv.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("ALR")) {
					// Alert
					return NETImages.getImage("com/elratia/network/gui/images/alert_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("AT")) {
					// Autotune
					return NETImages.getImage("com/elratia/network/gui/images/autotune_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("RCL")) {
					// Client
					return NETImages.getImage("com/elratia/network/gui/images/client_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("CON")) {
					// Console
					return NETImages.getImage("com/elratia/network/gui/images/console_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("LPR")) {
					return NETImages.getImage("com/elratia/network/gui/images/lpar_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("MTR")) {
					// Monitor
					return NETImages.getImage("com/elratia/network/gui/images/monitor_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("RPY")) {
					// Replay
					return NETImages.getImage("com/elratia/network/gui/images/replay_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("REP")) {
					// Reports
					return NETImages.getImage("com/elratia/network/gui/images/reports_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("RBS")) {
					return NETImages.getImage("com/elratia/network/gui/images/save_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("RBT")) {
					return NETImages.getImage("com/elratia/network/gui/images/schedule_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("RSE")) {
					// Security
					return NETImages.getImage("com/elratia/network/gui/images/security_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("SPC")) {
					// Space
					return NETImages.getImage("com/elratia/network/gui/images/space_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("TRN")) {
					// Transform
					return NETImages.getImage("com/elratia/network/gui/images/transform_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("TRP")) {
					// Trapper
					return NETImages.getImage("com/elratia/network/gui/images/trapper_16.png");
				} else if (productInstances[row].getProductCode().equalsIgnoreCase("UPS")) {
					// UPS
					return NETImages.getImage("com/elratia/network/gui/images/ups-16.png");
				} else {
					return NETImages.getImage("com/elratia/network/gui/images/robot_head.png");
				}
			} else if (col == 1) {
				return productInstances[row].getName();
			} else if (col == 2) {
				return productInstances[row].getDescription();
			} else if (col == 3) {
				return productInstances[row].isEscalateAttention();
			} else if (col == 4) {
				return productInstances[row].isEscalateWarning();
			} else if (col == 5) {
				return productInstances[row].isEscalateInformational();
			}

			// Column indexes outside 0 to 5 yield null.
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only columns 3 to 5 are stored, each value cast to Boolean; a call for any other column
		// changes nothing but still fires the update below.
		if (col == 3) {
			productInstances[row].setEscalateAttention((Boolean)value);
		} else if (col == 4) {
			productInstances[row].setEscalateWarning((Boolean)value);
		} else if (col == 5) {
			productInstances[row].setEscalateInformational((Boolean)value);
		}

		// Notifies listeners so the view repaints the edited cell.
		fireTableCellUpdated(row, col);
	}

	@Override
	public String getColumnName(int column) {
		return columnHeadings[column];
	}

	@Override
	public int getRowCount() {
		if (productInstances == null) {
			return 0;
		} else {
			return productInstances.length;
		}
	}

	@Override
	public int getColumnCount() {
		return columnHeadings.length;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class getColumnClass(int columnIndex) {
		// Columns 3 and up report Boolean, so the table can draw the flags as check boxes and
		// isCellEditable lets them be edited.
		switch (columnIndex) {
			case 0:
				return ImageIcon.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			default:
				return Boolean.class;

		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Editability follows the column class: with six columns this makes exactly columns 3, 4
		// and 5 editable.
		if (getColumnClass(col) == Boolean.class) {
			return true;
		} else {
			return false;
		}
	}

	public void setData(ProductInstance[] productInstances) {
		// setData needs a non-null array, since its length is read right after to size the
		// snapshot.
		this.productInstances = productInstances;
		this.initialProductInstances = productInstances;

		// Clone the product instances into an initial array to record their original values
		initialProductInstances = new ProductInstance[this.productInstances.length];
		// Each element is cloned so later edits to the live rows leave the snapshot untouched; a
		// null element throws here.
		for (int i = 0; i < this.productInstances.length; i++) {
			initialProductInstances[i] = (ProductInstance)this.productInstances[i].clone();
		}

		// Tells the table the whole row set changed, so the row count and every cell are read
		// again.
		fireTableDataChanged();
	}

	public List<ProductInstance> getChangedData() {
		// Compare productInstances to the initialProductInstance and return the changed row data
		ArrayList<ProductInstance> tempArrayList = new ArrayList<ProductInstance>();
		for (int i = 0; i < productInstances.length; i++) {
			// Relies on ProductInstance.equals to tell an edited row from its clone; if only row 2
			// no longer equals its snapshot, the result holds just row 2.
			if (!productInstances[i].equals(initialProductInstances[i])) {
				tempArrayList.add(productInstances[i]);
			}
		}

		return tempArrayList;
	}

	/**
	 * Returns the live array itself, edits included, not the snapshot.
	 */
	public ProductInstance[] getData() {
		return productInstances;
	}
}
