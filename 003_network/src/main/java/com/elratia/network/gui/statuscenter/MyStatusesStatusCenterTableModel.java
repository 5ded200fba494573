package com.elratia.network.gui.statuscenter;

import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Status;

import java.awt.Color;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MyStatusesStatusCenterTableModel extends StatusCenterTableModel {
	public MyStatusesStatusCenterTableModel(NETStatusCenter statusCenter) {
		super(statusCenter);
	}

	public Object getValueForColumn(Object row, int col) {
		HostRecord thisHost = null;
		Object retval = "";
		boolean dirtyRow = false;

		// Because of paging/sorting it is possible for the current row to
		// have changed at the time of the call to getValueForColumn()...
		// so we need to check guessCurrentRow() and see if it is marked
		// as dirty.
		if (getParentStatusCenter().selectedTab.isDirtyRow(guessCurrentRow()))
			dirtyRow = true;

		if (row != null) {
			Status status = (Status) row;
			switch (col) {
			case 0:
				ImageIcon ii = (ImageIcon) NETStatusCenter.severityImageHT.get(status.getSeverity());
				if (dirtyRow) {
					// Throws if no icon is mapped for the severity, since ii would be null.
					ii = new ImageIcon(GrayFilter.createDisabledImage(ii.getImage()));
				}
				retval = ii;
				break;
			case 1:
				JLabel lbl = new JLabel(status.getText());
				Color clr = getColorToUse(status.getSeverity());
				lbl.setForeground(clr);
				retval = lbl;
				break;
			case 2: // Node
				// The status should have a node name...
				// If not we'll check the System HT of the host...
				retval = status.getNodeName();
				// Falls back to the host's system object description, then to UNKNOWN_MSG.
				if (retval == null) {
					thisHost = getHostRecord(status);
					if (thisHost != null) {
						retval = thisHost.getNodeSystem(status.getNodeSystemIID());
					}
				}
				if (retval == null) {
					retval = UNKNOWN_MSG;
				}
				break;
			case 3:
				retval = status.getDisplayableStatus();
				break;
			case 4:
				retval = status.getHostDateTime();
				break;
			case 5:
				retval = status.getProductName();
				break;
			case 6:
				// These items are generated here not read from status
				thisHost = getHostRecord(status);
				if (thisHost != null) {
					retval = thisHost.getName();
				}
				else {
					retval = UNKNOWN_MSG;
				}
				break;
			}
		}
		return retval;
	}

	/**
	 * Columns 3 and 6 return null, so they get no override. The numeric IDs have to match fields
	 * in the DM's sort field list.
	 */
	public SortField overrideSortFieldForColumn(int column) {
		switch (column) {
		case 0:
			return (findSortField(Status.SORT_SEVERITY));
		case 1:
			return (findSortField(Status.SORT_TEXT));
		case 2:
			return (findSortField(10101));
		case 4:
			return (findSortField(Status.SORT_HOST_DATE_TIME));
		case 5:
			return (findSortField(Status.SORT_PRODUCT_NAME));
		default:
			return null;
		}
	}

}
