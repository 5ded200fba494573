/*
 * Read-only Swing table model listing per-product escalation defaults, one ProductDefaults per row
 * across seven columns: product icon, name, description, escalation method, and yes/no flags for
 * attention, warning and informational. setData swaps in a new array and fires a full data-changed
 * event so a bound JTable re-reads every cell. Until data is set the model has zero rows and
 * getValueAt returns null. Cells are read straight from the stored array on each call.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.gui.images.NETImages;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class HostStatusesTableModel extends AbstractTableModel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostStatusesTableModel.class.getName());

	/**
	 * Seven headings matching the fixed column count; the blank first one heads the icon column.
	 */
	private String[] columnHeadings = {
			" ", 
			rbh.getStdMsg("product"), rbh.getStdMsg("description"),
			rbh.getText("escalation_type"), 
			rbh.getStdMsg("attention_noun"), rbh.getStdMsg("warning_noun"),
			rbh.getStdMsg("informational_noun")};

	private ProductDefaults[] productDefaults;

	@Override
	public Object getValueAt(int row, int col) {

		if (productDefaults == null)
			return null;

		// The icon is picked by comparing the product code case-insensitively against each listed
		// code in turn; a code not listed falls through to the image returned at the end.
		if (col == 0) {
			if (productDefaults[row].getProductCode().equalsIgnoreCase("ALR"))
				return NETImages.getImage("com/elratia/network/gui/images/alert_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("AT"))
				return NETImages.getImage("com/elratia/network/gui/images/autotune_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("RCL"))
				return NETImages.getImage("com/elratia/network/gui/images/client_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("CON"))
				return NETImages.getImage("com/elratia/network/gui/images/console_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("LPR"))
				return NETImages.getImage("com/elratia/network/gui/images/lpar_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("MTR"))
				return NETImages.getImage("com/elratia/network/gui/images/monitor_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("RPY"))
				return NETImages.getImage("com/elratia/network/gui/images/replay_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("REP"))
				return NETImages.getImage("com/elratia/network/gui/images/reports_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("RBS"))
				return NETImages.getImage("com/elratia/network/gui/images/save_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("RBT"))
				return NETImages.getImage("com/elratia/network/gui/images/schedule_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("RSE"))
				return NETImages.getImage("com/elratia/network/gui/images/security_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("SPC"))
				return NETImages.getImage("com/elratia/network/gui/images/space_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("TRN"))
				return NETImages.getImage("com/elratia/network/gui/images/transform_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("TRP"))
				return NETImages.getImage("com/elratia/network/gui/images/trapper_16.png");
			else if (productDefaults[row].getProductCode().equalsIgnoreCase("UPS"))
				return NETImages.getImage("com/elratia/network/gui/images/ups-16.png");

			return NETImages.getImage("com/elratia/network/gui/images/robot_head.png");
		}
		if (col == 1)
			return productDefaults[row].getName();
		if (col == 2)
			return productDefaults[row].getDescription();
		// Examples: user exit with SNMPv1 gives the combined label; SNMPv1 with SNMPv3 only gives
		// the SNMP label; SNMPv1, SNMPv3 and user exit together still give the combined label,
		// since the user exit and SNMPv1 pair matches first.
		if (col == 3) {
			// Any two of the four escalation methods enabled together gets the combined label,
			// except SNMPv1 with SNMPv3 alone, which gets the SNMP label below.
			// This check must stay first, or the single-method checks below would catch those
			// rows.
			if (productDefaults[row].isCallUserExitProgram() && productDefaults[row].isSendSNMPTrap()
					|| productDefaults[row].isSendAlertPage() && productDefaults[row].isSendSNMPTrap()
					|| productDefaults[row].isCallUserExitProgram() && productDefaults[row].isSendAlertPage()
					|| productDefaults[row].isCallUserExitProgram() && productDefaults[row].isSendSNMPv3Trap()
					|| productDefaults[row].isSendAlertPage() && productDefaults[row].isSendSNMPv3Trap()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_ALERT_SNMP_USER_EXIT_LABEL;
			}
			// From here on at most one method is set, or SNMPv1 and SNMPv3 together, which get
			// the combined SNMP label below.
			if (productDefaults[row].isCallUserExitProgram()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_USER_EXIT_LABEL;
			}
			// The SNMPv1 and SNMPv3 pair must be tested before the single SNMP checks, or such
			// rows would show only the SNMPv1 label.
			if (productDefaults[row].isSendSNMPTrap() && productDefaults[row].isSendSNMPv3Trap()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_SNMP_LABEL;
			}
			if (productDefaults[row].isSendSNMPTrap()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_SNMPV1_LABEL;
			}
			if(productDefaults[row].isSendSNMPv3Trap()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_SNMPV3_LABEL;
			}
			if (productDefaults[row].isSendAlertPage()) {
				return ProductPropertiesPanel.ESCALATE_OPTION_ALERT_LABEL;
			}
			// Reached only when none of the four escalation methods is enabled.
			return ProductPropertiesPanel.ESCALATE_OPTION_NONE_LABEL;
		}
		// Columns 4 to 6 turn each escalation flag into text through Convert.booleanToYesNo.
		if (col == 4)
			return Convert.booleanToYesNo(productDefaults[row].isEscalateAttention());
		if (col == 5)
			return Convert.booleanToYesNo(productDefaults[row].isEscalateWarning());
		if (col == 6)
			return Convert.booleanToYesNo(productDefaults[row].isEscalateInformational());
		// Any column past 6 yields null.
		return null;
	}

	@Override
	public String getColumnName(int column) {
		return columnHeadings[column];
	}

	@Override
	public int getRowCount() {
		if (productDefaults == null)
			return 0;
		else
			return productDefaults.length;
	}

	@Override
	public int getColumnCount() {
		// Fixed at 7 rather than read from columnHeadings, so adding a heading also needs this
		// value changed.
		return 7;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return javax.swing.ImageIcon.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Keeps the caller's array itself, so later changes to its elements are read on the next
	 * getValueAt call; passing null empties the table.
	 */
	public void setData(ProductDefaults[] productDefaults) {
		this.productDefaults = productDefaults;
		fireTableDataChanged();
	}

	public ProductDefaults[] getData() {
		return productDefaults;
	}

	/**
	 * No bounds check: data must be set and row must lie between 0 and getRowCount() - 1.
	 */
	public ProductDefaults getProductDefaults(int row) {
		return productDefaults[row];
	}
}
