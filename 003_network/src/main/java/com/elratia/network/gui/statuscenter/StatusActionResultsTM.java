/*
 * Read-only table model with one message column, backed by the String array passed in, one element
 * per row. The constructor stores the array and builds a TableColumnModel from the column
 * definitions, which callers fetch with getTableColumnModel and install on their table. Cells
 * cannot be edited, and setValueAt always throws.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusActionResultsTM extends AbstractTableModel {
    private static Logger logger = LogManager.getLogger(StatusActionResultsTM.class);
    private TableColumnModel myTCM = null;
    /**
     * This instance initializer can read the static rbh because static fields are set before any
     * instance is built. columnDefs below relies on headings already holding its length.
     */
    private String[] headings = new String[] {rbh.getText("err_message") };
    public static final int COL_MSG = 0;
    private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];
    private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
    String[] data = null;

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusActionResultsTM.class.getName());

    /**
     * Creates the model for the given result messages, one per row.
     */
    public StatusActionResultsTM(String[] data) {
        // Any exception from initializeTable is only logged at debug level. The model is still
        // created, and getTableColumnModel then returns null.
        try {
            this.data = data;
            initializeTable();
        } catch (Exception ex) {
            String errorText = "Status Action Results Table Model error.";
            logger.debug(errorText, ex);
        }
    }

    /**
     * Builds the column definitions and the TableColumnModel used by the
     * column headers and the JTable.
     *
     * @throws ResourceUnavailableException
     */
    private void initializeTable() throws ResourceUnavailableException {

        // 286 is the preferred width of the message column, and the left-aligned renderer draws
        // its cells.
        columnDefs[COL_MSG] = new ColumnDefinition(headings[COL_MSG], 286, true, leftrenderer);

        TableColumnModel tcm = new DefaultTableColumnModel();
        // Runs once per heading. Each TableColumn maps to model index i, takes its width and
        // renderer from the definition, and gets no cell editor.
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn tc = new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i].getRenderer(), null);
            tc.setHeaderValue(columnDefs[i].getDisplayName());

            // The minimum width is made equal to the preferred 286 before the definition prepares
            // the column.
            columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
            columnDefs[i].prepareColumn(tc);

            tcm.addColumn(tc);
        }

        myTCM = tcm;
    }

    /**
     * Returns the column model built for this table model.
     *
     * @return the TableColumnModel
     */
    public TableColumnModel getTableColumnModel() {
        return myTCM;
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
    public int getRowCount() {
        // data must not be null here; a null array makes this throw NullPointerException.
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return headings.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            // Only COL_MSG is known: any other column is logged and yields null. A row outside the
            // array throws, and that is rethrown below as a RuntimeException naming the row and
            // column.
            switch (column) {
                case COL_MSG: {
                    return data[row];
                }
                default: {
                    String errorText = "Table Model error. getValueAt (" + row + "/" + column
                        + ") is not a recognized column.";
                    logger.debug(errorText);
                    break;
                }
            }

            return null;

        } catch (Exception ex) {
            String errorText = "Table Model error at " + row + "/" + column;
            logger.debug(errorText, ex);
            throw new RuntimeException(errorText, ex);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // isCellEditable returns false for every cell, so a table never starts an edit; a direct
        // call still fails here.
        throw new RuntimeException("The Status Action Results table model is not updateable.");
    }

    public ColumnDefinition[] getColumnDef() {
        return columnDefs;
    }

}
