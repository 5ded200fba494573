package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only table model built from a Properties object with two columns, name and value.
 */
public class PacketDataPropertiesTM extends AbstractTableModel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDataPropertiesTM.class.getName());

    // create a logger for this class
    private static Logger logger = LogManager.getLogger(PacketDataPropertiesTM.class);

	private TableColumnModel myTCM = null; // Table
															// Column
															// Model
	private Properties props;
	/**
	 * Snapshot of the properties taken when the model is built; later changes to props do not show
	 * up in the table.
	 */
	private String[][] myProps = null;
	private int rowCount = 0;

	private String[] headings = { rbh.getText("name"), rbh.getText("value") };

	public static final int COL_NAME = 0;
	public static final int COL_VALUE = 1;

    private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

    // left-aligned renderer shared by both columns
    private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);

    public PacketDataPropertiesTM(Properties props) {
		// Any error during setup is only logged at debug level. The model then has whatever rows
		// were filled in before the failure, and with a null props it has no rows at all.
		try {
			this.props = props;
			initializeTable();
		} catch (Exception ex) {
			String errorText = "PacketDataPropertiesTM Table Model error.";
			logger.debug(errorText, ex);
		}
	}

    private void initializeTable() throws ResourceUnavailableException {
        columnDefs[0] = new ColumnDefinition(headings[0], 278, true, leftrenderer);
        columnDefs[1] = new ColumnDefinition(headings[1], 278, true, leftrenderer);

        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc = null;

        for (int i = 0; i < getColumnCount(); i++) {
            tc = new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i].getRenderer(), null);
            tc.setHeaderValue(columnDefs[i].getDisplayName());
            // The value column cannot be narrowed below its preferred width; the name column can.
            if (i != 0) {
                // Do NOT allow width to go below preferred size of column (in case preferred size is different from the
                // initial
                // width specified in the constructor
                columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
            }
            columnDefs[i].prepareColumn(tc);
            tcm.addColumn(tc);
        }

		// The first pass only counts property names so the array can be sized. The second pass
		// must enumerate the same keys, which holds only if props is not changed in between.
		Enumeration e = props.propertyNames();

		while (e.hasMoreElements()) {
			rowCount++;
			e.nextElement();
		}

		e = props.propertyNames();
		myProps = new String[rowCount][2];

		int i = 0;
		while (e.hasMoreElements()) {
			// propertyNames also includes keys from the defaults, and getProperty looks them up
			// there, so inherited entries show their default values.
			myProps[i][0] = (String) e.nextElement();
			myProps[i][1] = props.getProperty(myProps[i][0]);
			i++;
		}

		// Set last, so after a failed setup getTableColumnModel returns null.
		myTCM = tcm;
	}

	public TableColumnModel getTableColumnModel() {
		return myTCM;
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// TABLE MODEL METHODS
	//
	// ////////////////////////////////////////////////////////////////////

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

	// ----------------------------------------
	// Return the name of the column at the
	// passed column position
	@Override
	public String getColumnName(int column) {
		return columnDefs[column].getDisplayName();
	}

	// ----------------------------------------
	// Return the count of rows in this table
	@Override
	public int getRowCount() {
		return rowCount;
	}

	// -------------------------------------------
	// Return the count of columns in this table
	@Override
	public int getColumnCount() {
		return headings.length;
	}

	// ----------------------------------------
	// Return the value of the cell at the
	// passed row and column position
	@Override
	public Object getValueAt(int row, int column) {
		return myProps[row][column];
	}

	// ----------------------------------------
	// Cells are read-only; nothing is set.
	@Override
	public void setValueAt(Object value, int row, int column) {

	}

	// ----------------------------------
	// special method to return the column
	// defs for this table.
	public ColumnDefinition[] getColumnDef() {
		return columnDefs;
	}

}
