/*
 * Shows report-set proxies in three columns: name, description and application. The header text,
 * width and flag for each column sit in a ColumnDefinition array built once in the constructor.
 * Column count, cell values, column definitions and sort overrides all index the same positions 0
 * to 2, so adding a column means changing all four together.
 */
package com.elratia.common.client.reports;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.reports.ReportSetProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

public class ReportSetProxyTableModel extends ProxyTableModel {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ReportSetProxyTableModel.class);

    private ColumnDefinition[] columnDefs;

    public ReportSetProxyTableModel() {
        super(0);

        columnDefs = new ColumnDefinition[3];
        columnDefs[0] = new ColumnDefinition(rbh.getStdMsg("name_noun"), 110, false, null);
        columnDefs[1] = new ColumnDefinition(rbh.getStdMsg("description"), 250, true, null);
        columnDefs[2] = new ColumnDefinition(rbh.getStdMsg("application"), 100, false, null);
    }

    public int getColumnCount() {
        return columnDefs.length;
    }

    public Object getValueForColumn(Object obj, int column) {
        ReportSetProxy reportSet = (ReportSetProxy) obj;

        switch (column) {
            case 0:
                return reportSet.getName();
            case 1:
                return reportSet.getDescription();
            case 2:
                return reportSet.getApplication();
            default:
                // Any column outside 0 to 2 shows a dash instead of failing.
                return "-";
        }
    }

    public ColumnDefinition getColumnDefinition(int column) {
        // No bounds check, so a column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return columnDefs[column];
    }

    /**
     * Maps each visible column to its sort field by key through findSortField; any other column
     * gets null.
     */
    protected SortField overrideSortFieldForColumn(int column) {
        switch (column) {
            case 0:
                return findSortField(Proxy.SORT_NAME);
            case 1:
                return findSortField(Proxy.SORT_DESCRIPTION);
            case 2:
                return findSortField(ReportSetProxy.SORT_APPLICATION);
        }

        return null;
    }
}
