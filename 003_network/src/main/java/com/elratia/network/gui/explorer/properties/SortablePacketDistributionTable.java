package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.core.filter.SortField;

/**
 * Sortable table that keeps a single selected row selected across a reload.
 */
public class SortablePacketDistributionTable extends SortableTable {
    private static final int NOT_SINGLE_ROW_SELECTED = -1;

    public SortablePacketDistributionTable(PacketDistributionTableModel tm) {
        super(tm);
    }

    // Refresh with a specific column to sort by
    @Override
    public void reload(SortField newSortField) {
        // Only a single-row selection is remembered; with none or several, no selection is
        // restored.
        int row = preReload();
        super.reload(newSortField);
        if (row != NOT_SINGLE_ROW_SELECTED) {
            postReload(row);
        }
    }

    // Refresh without a new sort column
    @Override
    public void reload() {
        int row = preReload();
        super.reload();
        if (row != NOT_SINGLE_ROW_SELECTED) {
            postReload(row);
        }
    }

    private int preReload() {
        if (getSelectedRowCount() == 1) {
            return getSelectedRow();
        }
        return NOT_SINGLE_ROW_SELECTED;
    }

    private void postReload(int row) {
        // The row index saved before the reload is selected again as is, so it may point at a
        // different record after sorting, and nothing is selected if the table now has fewer rows.
        if (row < getRowCount()) {
            setRowSelectionInterval(row, row);
        }
    }
}
