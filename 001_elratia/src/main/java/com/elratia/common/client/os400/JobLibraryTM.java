/*
 * Shows a job's library list as a read-only two-column Swing table, with a label column and a
 * value column. Rows follow a fixed order: all system libraries, one product library row, one
 * current library row, then all user libraries. getRowCount and getValueAt both work out these row
 * bands from the two arrays the job returns. The table has zero rows until setOs400Job supplies a
 * job, and each call to it fires a full data-changed event so attached views query the table
 * again.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobLibraryTM extends AbstractTableModel {
    private static final Logger logger = LogManager.getLogger(JobLibraryTM.class);

    private OS400Job os400Job;

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(JobLibraryTM.class.getName());

    private static final String[] headers = { rbh.getText("Type"),
            rbh.getText("Library") };

    /**
     * Group labels by index: 0 system, 1 product, 2 current, 3 user. getValueAt shows each label
     * only on the first row of its group.
     */
    private static final String[] library = {
            rbh.getText("System_libraries"), rbh.getText("Product_library"),
            rbh.getText("Current_library"), rbh.getText("User_libraries") };

    /**
     * Column indices that getValueAt switches on; they must match the order of the headers array.
     */
    public static final int COL_DESCRIPTION = 0;
    public static final int COL_VALUE = 1;

    /**
     * Sized from headers, so there is exactly one definition per column; the constructor fills
     * both slots.
     */
    private ColumnDefinition[] columnDefs = new ColumnDefinition[JobLibraryTM.headers.length];

    private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(
            2);
    /**
     * This single grey-bar wrapper around leftrenderer is shared by both column definitions.
     */
    private TableCellRenderer greyBarLeftRenderer = new GreyBarTableCellRenderer(
            leftrenderer);

    public JobLibraryTM() {
        columnDefs[0] = new ColumnDefinition(getColumnName(0), 160, true,
                greyBarLeftRenderer);
        columnDefs[1] = new ColumnDefinition(getColumnName(1), 160, true,
                greyBarLeftRenderer);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        return JobLibraryTM.headers[column];
    }

    @Override
    public int getRowCount() {
        if (os400Job == null) {
            return 0;
        }
        String[] systemLibList = os400Job.getSystemLibraryList();
        String[] userLibList = os400Job.getUserLibraryList();
        // Example: 3 system libraries and 2 user libraries give 3 + 2 + 2 = 7 rows.
        int numLibraryRows = systemLibList.length + userLibList.length + 2; // Allow
                                                                            // for
                                                                            // current
                                                                            // &
                                                                            // product
                                                                            // library
                                                                            // lines
        return numLibraryRows;
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            if (os400Job == null) {
                return "";
            }

            String[] systemLibList = os400Job.getSystemLibraryList();
            String[] userLibList = os400Job.getUserLibraryList();

            switch (column) {

                // Blank cells on the later rows of a group make each group label appear once,
                // beside the group's first library.
                case JobLibraryTM.COL_DESCRIPTION:

                    // System library list
                    if (row < (systemLibList.length)) {
                        if (row == 0) {
                            return JobLibraryTM.library[0];
                        } else {
                            return "";
                        }
                    }

                    // Product Library
                    else if (row == (systemLibList.length)) {
                        return JobLibraryTM.library[1];
                    }

                    // Current Library
                    else if (row == (systemLibList.length + 1)) {
                        return JobLibraryTM.library[2];
                    }

                    // User library list rows
                    else if (row > (systemLibList.length + 1)) {
                        // The first user library sits at index systemLibList.length + 2; with 3
                        // system libraries that is row 5.
                        if (row == (systemLibList.length + 2)) {
                            return JobLibraryTM.library[3];
                        } else {
                            return "";
                        }
                    }

                    break;

                case JobLibraryTM.COL_VALUE:

                    // System library list
                    if (row < (systemLibList.length)) {
                        // A negative row throws here and ends in the catch block below.
                        return systemLibList[row];
                    }

                    // Product Library
                    else if (row == (systemLibList.length)) {
                        return os400Job.getProductLibrary();
                    }

                    // Current Library
                    else if (row == (systemLibList.length + 1)) {
                        return os400Job.getCurrentLibrary();
                    }

                    // User library list
                    else if (row > (systemLibList.length + 1)) {
                        // Example with 3 system libraries: row 5 maps to userLibList[0] and row 6
                        // to userLibList[1]. A row past the end throws
                        // ArrayIndexOutOfBoundsException, which the catch block wraps.
                        return userLibList[row - (systemLibList.length + 2)];
                    }

                    break;

                // An unknown column is only logged; execution falls through to return null.
                default:
                    String errorText = "Table Model error. getValueAt (" + row + "/" + column +
                                       ") is not a recognized.";
                    logger.error(errorText);
                    break;
            }
            return null;
        } catch (Exception ex) {
            // Any failure is logged with its cause and then rethrown unchecked with a localized
            // message that carries the row and column.
            logger.error(
                    "Table Model error. getValueAt (" + row + "/" + column + ")",
                    ex);
            String errorText = rbh.getMsg("table_model_error",
                    String.valueOf(row), String.valueOf(column));
            throw new RuntimeException(errorText, ex);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // isCellEditable is always false, so a JTable does not normally route edits here.
        throw new RuntimeException("Table model is not updatable.");
    }

    public ColumnDefinition[] getColumnDef() {
        return columnDefs;
    }

    public void setOs400Job(OS400Job os400Job) {
        ValidationHelper.checkForNull("OS400Job", os400Job);
        this.os400Job = os400Job;
        // After the job is stored, views recompute the row count from the new job's library lists
        // and repaint every cell.
        fireTableDataChanged();
    }

}
