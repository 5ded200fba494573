/*
 * Table model for the recipient finder, where each row is a Recipient. It has three column
 * definitions: type, name and description. The type column shows a device or group icon, or the
 * raw number for other types, and the next two columns show the name and description. When the
 * user sorts by a column, overrideSortFieldForColumn maps it to the matching Recipient or Proxy
 * sort field through findSortField. The column definitions, getValueForColumn and
 * overrideSortFieldForColumn all index columns 0 to 2, so they must change together.
 */
package com.elratia.common.client.alert;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.alert.Recipient;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.ImageIcon;

public class RecipientFinderTableModel extends ProxyTableModel {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RecipientFinderTableModel.class);

	private ColumnDefinition[] columnDefs;

	private ImageIcon deviceIcon = HSImages.getImage("com/elratia/common/client/images/recipient_device_16.png");
	private ImageIcon listIcon = HSImages.getImage("com/elratia/common/client/images/recipient_group_16.png");

	public RecipientFinderTableModel() {
		super(1);

		columnDefs = new ColumnDefinition[3];

		columnDefs[0] = new ColumnDefinition(rbh.getStdMsg("type_noun"), 60, false,
		                                                   					 null);
		columnDefs[1] = new ColumnDefinition(rbh.getStdMsg("name_noun"), 110, false,
		                                                    			 null);
		columnDefs[2] = new ColumnDefinition(rbh.getStdMsg("description"), 250, true,
		                                                         			null);
	}

	/**
	 * @see com.elratia.common.client.components.table.ProxyTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int col) {
		// Column 0 reports ImageIcon so that a JTable draws the type as an icon. Other columns
		// defer to the superclass.
		if (col == 0)
			return ImageIcon.class;

		return super.getColumnClass(col);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// The count comes from columnDefs, so adding a definition adds a column that needs
		// matching cases in the value and sort switches.
		return columnDefs.length;
	}

	/**
	 * @see com.elratia.common.client.components.table.ProxyTableModel#getValueForColumn(java.lang.Object, int)
	 */
	public Object getValueForColumn(Object obj, int column) {
		Recipient recipient = (Recipient) obj;

		switch (column) {
		case 0:
			int wrkType = recipient.getType();

			// 1 = device, 2 = list (group)
			if (wrkType == 1)
				return deviceIcon;
			else if (wrkType == 2)
				return listIcon;

			// Types other than 1 and 2 are shown as their number, so type 3 is shown as "3".
			return Integer.toString(wrkType);

		case 1:
			return recipient.getName();

		case 2:
			return recipient.getDescription();
		}

		// Any column index outside 0 to 2 shows "-".
		return "-";
	}

	/**
	 * @see com.elratia.common.client.components.table.ProxyTableModel#getColumnDefinition(int)
	 */
	public ColumnDefinition getColumnDefinition(int column) {
		// There is no bounds check here, so a column outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return columnDefs[column];
	}

	/**
	 * @see com.elratia.common.client.components.table.ProxyTableModel#overrideSortFieldForColumn(int)
	 */
	protected SortField overrideSortFieldForColumn(int column) {
	    switch (column) {
	    case 0:
	    	return findSortField(Recipient.SORT_TYPE);
	    case 1:
			return findSortField(Proxy.SORT_NAME);
	    case 2:
			return findSortField(Proxy.SORT_DESCRIPTION);
	    default:
	    	// Columns past 2 get no sort field from this method.
	    	return null;
	    }
	}
}
