/*
 * Table model that maps job log messages from a data set onto five read-only columns: message ID,
 * type, severity, first-level text and date/time. Fetching and caching rows are inherited from
 * DataSetTableModel. This class supplies the column headings, widths and renderers, the value
 * shown for each column, a block size of 100 and a maximum entry count of -1. getRow hands back
 * the OS400Message behind a table row, for use by the details dialog.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.util.ResourceBundleHandler;

public class JobLogViewerTM extends DataSetTableModel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(JobLogViewerTM.class.getName());

    /**
     * The last heading joins the localized Date and Time texts with a slash, so one column covers
     * both.
     */
    private String[] headings = { rbh.getText("Message_ID"),
            rbh.getText("Type"),
            rbh.getText("Severity"), rbh.getText("Text"),
            rbh.getText("Date") + "/" + rbh.getText("Time") };

    public static final int COL_MESSAGE_ID = 0;
    public static final int COL_MESSAGE_TYPE = 1;
    public static final int COL_MESSAGE_SEV = 2;
    public static final int COL_TEXT = 3;
    public static final int COL_DATE = 4;

    /**
     * One definition per heading; the constructor fills all five slots.
     */
    private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

    private MixedColumnRenderer leftRenderer = new MixedColumnRenderer(
            2);

    private MixedColumnRenderer rightRenderer = new MixedColumnRenderer(
            4);

    private LocalizedRenderer dateRenderer = new LocalizedRenderer();

    public JobLogViewerTM(CachingDataSet ds) {
        super(ds);
        columnDefs[0] = new ColumnDefinition(headings[0], 0, true,
                leftRenderer);
        // Each of the five columns is pinned with setMovable(false).
        columnDefs[0].setMovable(false);
        columnDefs[1] = new ColumnDefinition(headings[1], 100, true,
                leftRenderer);
        columnDefs[1].setMovable(false);
        columnDefs[2] = new ColumnDefinition(headings[2], 0, true,
                rightRenderer);
        columnDefs[2].setMovable(false);
        columnDefs[3] = new ColumnDefinition(headings[3], 300, true,
                leftRenderer);
        columnDefs[3].setMovable(false);
        columnDefs[4] = new ColumnDefinition(headings[4], 170, true,
                dateRenderer);
        columnDefs[4].setMovable(false);

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        return headings[column];
    }

    @Override
    public int getColumnCount() {
        return headings.length;
    }

    public OS400Message getRow(int row) {
        // Fetches the row through the inherited getSafely and casts the result to OS400Message.
        return (OS400Message) getSafely(row, OS400Message.class);
    }

    @Override
    public Object getValueForColumn(Object obj, int column) {

        // Casting before the null check is harmless, since a null reference casts without error. A
        // null row shows the localized No_Data text in every column.
        OS400Message busObj = (OS400Message) obj;

        if (obj == null) {
            return rbh.getMsg("No_Data");
        } else {
            switch (column) {
                case COL_MESSAGE_ID:
                    return busObj.getMessageId();
                case COL_MESSAGE_TYPE:
                    return busObj.getTypeString();
                case COL_MESSAGE_SEV:
                    // Severity is an int on the message and is returned as a String.
                    return Integer.toString(busObj.getSeverity());
                case COL_TEXT:
                    // A missing first-level text shows as an empty cell instead of null.
                    if (busObj.getFirstLevelText() == null) {
                        return "";
                    } else {
                        return busObj.getFirstLevelText();
                    }
                case COL_DATE:
                    return busObj.getMessageDate();
                default:
                    // Any column outside the five constants shows a dash.
                    return "-";
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        throw new UnsupportedOperationException("setValueAt");
    }

    @Override
    public ColumnDefinition getColumnDefinition(int column) {
        return columnDefs[column];
    }

    /**
     * Block size and maximum entry count are handed to the inherited data-set paging.
     */
    @Override
    protected int getDefaultBlockSize() {
        return 100;
    }

    @Override
    protected int getDefaultMaxEntries() {
        return -1;
    }
}
