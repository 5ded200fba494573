/*
 * Table model for the client finder with three columns, name, status and type, each read from a
 * ClientProxy and each mapped to its own sort key.
 */
package com.elratia.common.client.client;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.client.ClientProxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

public class ClientFinderTM extends ProxyTableModel {

    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ClientFinderTM.class);

    /**
     * These constants index columnDefs and select the cases in getValueForColumn and
     * overrideSortFieldForColumn, so they must stay 0 to 2 in step with the array size.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_STATUS = 1;
    public static final int COLUMN_TYPE = 2;
    
    private ColumnDefinition[] columnDefs = new ColumnDefinition[3];

    public ClientFinderTM() {
	super(Integer.MIN_VALUE);

	columnDefs[COLUMN_NAME] = new ColumnDefinition(rbh.getText("client"), 180, false, null);
	columnDefs[COLUMN_STATUS] = new ColumnDefinition(rbh.getText("status"), 100, false, null);
	// Unlike the two headers above, the type header comes from the standard messages through
	// getStdMsg.
	columnDefs[COLUMN_TYPE] = new ColumnDefinition(rbh.getStdMsg("type_noun"), 150, true, null);
    }

    public int getColumnCount() {
	return columnDefs.length;
    }

    public Object getValueForColumn(Object obj, int column) {
	// Rows are cast to ClientProxy, so any other row type fails here with a ClassCastException.
	ClientProxy client = (ClientProxy) obj;
	switch (column) {
	case COLUMN_NAME:
	    return client.getName();
	case COLUMN_STATUS:
	    return client.getStatusAsString();
	case COLUMN_TYPE:
	    return client.getTypeAsString();
	default:
	    return "-";
	}
    }

    public ColumnDefinition getColumnDefinition(int column) {
	// Columns outside 0 to 2 throw ArrayIndexOutOfBoundsException rather than returning null.
	return columnDefs[column];
    }

    /**
     * Returns the model's sort field for the clicked column's key, or null for unknown columns.
     */
    protected SortField overrideSortFieldForColumn(int column) {
	switch (column) {
	case COLUMN_NAME:
	    return findSortField(Proxy.SORT_NAME);
	case COLUMN_STATUS:
	    return findSortField(ClientProxy.SORT_STATUS);
	case COLUMN_TYPE:
	    return findSortField(ClientProxy.SORT_TYPE);
	default:
	    return null;
	}
    }
}
