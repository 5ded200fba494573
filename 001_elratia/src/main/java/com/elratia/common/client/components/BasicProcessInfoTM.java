/*
 * Table model that shows BasicProcessInfo rows in three fixed English columns, PID, user and
 * command, each with its own sort key.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.server.busobj.BasicProcessInfo;

public class BasicProcessInfoTM extends ProxyTableModel {

    public static final int COLUMN_PID = 0;
    public static final int COLUMN_USER = 1;
    public static final int COLUMN_COMMAND = 2;

    private ColumnDefinition[] columnDefs = new ColumnDefinition[3];

    public BasicProcessInfoTM() {
	super(Integer.MIN_VALUE);

	// The header text is literal rather than taken from a resource bundle, and the widths are 100,
	// 200 and 450.
	columnDefs[COLUMN_PID] = new ColumnDefinition("PID", 100, false, null);
	columnDefs[COLUMN_USER] = new ColumnDefinition("User", 200, false, null);
	columnDefs[COLUMN_COMMAND] = new ColumnDefinition("Command", 450, true, null);
    }

    public int getColumnCount() {
	return columnDefs.length;
    }

    /**
     * The PID column shows getName and the command column shows getDescription; unknown columns
     * show "-".
     */
    public Object getValueForColumn(Object obj, int column) {
	BasicProcessInfo info = (BasicProcessInfo) obj;
	switch (column) {
	case COLUMN_PID:
	    return info.getName();
	case COLUMN_USER:
	    return info.getUser();
	case COLUMN_COMMAND:
	    return info.getDescription();
	default:
	    return "-";
	}
    }

    /**
     * Columns outside 0 to 2 throw ArrayIndexOutOfBoundsException.
     */
    public ColumnDefinition getColumnDefinition(int column) {
	return columnDefs[column];
    }

    /**
     * Unknown columns return null, so no sort key is chosen for them.
     */
    protected SortField overrideSortFieldForColumn(int column) {
	switch (column) {
	case COLUMN_PID:
	    return findSortField(BasicProcessInfo.SORT_PID);
	case COLUMN_USER:
	    return findSortField(BasicProcessInfo.SORT_USER);
	case COLUMN_COMMAND:
	    return findSortField(BasicProcessInfo.SORT_COMMAND);
	default:
	    return null;
	}
    }
}
