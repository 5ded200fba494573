/*
 * Read-only Swing table model that shows one row per message substitution variable, with five
 * columns: name, type, displayable length, decimal positions and varying length. The constructor
 * stores the array and builds a column model from ColumnDefinition entries. Each entry's width,
 * renderer and header come from the same headings array that getColumnName uses, and
 * getTableColumnModel hands that model to the view. Setup errors are only logged, so the column
 * model can stay null.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.MessageSubstitutionVariable;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FieldDataTM extends AbstractTableModel
{
private static Logger logger = LogManager.getLogger(FieldDataTM.class);

public static final int COL_FIELD = 0;
public static final int COL_DATA_TYPE = 1;
public static final int COL_LENGTH = 2;
public static final int COL_DECIMAL_POSITIONS = 3;
public static final int COL_VARY_LENGTH = 4;

private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FieldDataTM.class
	.getName());

private TableColumnModel myTCM = null;
/**
 * The heading order must match the COL_ constants, because getValueAt switches on the column index
 * and getColumnName indexes this array directly.
 */
private String[] headings = { rbh.getText("field"),
							rbh.getText("data_type"),
							rbh.getText("length"),
							rbh.getText("decimal_positions"),
							rbh.getText("vary_length") };

/**
 * Sized from headings, so getColumnCount, this array and the loop in initializeTable stay in step;
 * adding a heading needs a matching definition here.
 */
private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];
private MixedColumnRenderer leftrenderer = new MixedColumnRenderer( 2 );
MessageSubstitutionVariable[] msv = null;

public FieldDataTM(MessageSubstitutionVariable[] msv)
{
	super();

	try
	{
		this.msv = msv;

		initializeTable();
	}
	catch(Exception ex)
	{
		String errorText = "field data Table Model error.";
		logger.debug(errorText, ex);
	}
}

private void initializeTable() throws ResourceUnavailableException
{
	//define the columns
	columnDefs[0] = new ColumnDefinition(headings[0], 60,
		true, leftrenderer);
	columnDefs[1] = new ColumnDefinition(headings[1], 100,
		true, leftrenderer);
	columnDefs[2] = new ColumnDefinition(headings[2], 60,
		true, leftrenderer);
	columnDefs[3] = new ColumnDefinition(headings[3], 60,
		true, leftrenderer);
	columnDefs[4] = new ColumnDefinition(headings[4], 60,
		true, leftrenderer);

	TableColumnModel tcm = new DefaultTableColumnModel();

	for (int i = 0; i < getColumnCount(); i++)
	{
		TableColumn tc = new TableColumn(i, columnDefs[i].
					  getPreferredWidth(),
					  columnDefs[i].getRenderer(),
					  null);

		tc.setHeaderValue(columnDefs[i].getDisplayName());
		// The minimum width is pinned to the preferred width (100 for data type, 60 for the
		// others) before prepareColumn is called with the column.
		columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
		columnDefs[i].prepareColumn(tc);
		tcm.addColumn(tc);
	}

	//set the master columns
	myTCM = tcm;
}

public TableColumnModel getTableColumnModel()
{
	return myTCM;
}

public boolean isCellEditable(int row, int column)
{
	return false;
}

public String getColumnName(int column)
{
	return headings[column];
}

public int getRowCount()
{
	// No null check is made on the array given to the constructor, so a null array makes this
	// throw NullPointerException.
	return msv.length;
}

public int getColumnCount()
{
	return headings.length;
}

public Object getValueAt(int row, int column)
{
	try
	{
		switch (column)
		{
			case COL_FIELD:
				return msv[row].getName();
			case COL_DATA_TYPE:
				return msv[row].getType();
			case COL_LENGTH:
				return msv[row].getLengthDisplayable();
			case COL_DECIMAL_POSITIONS:
				// An empty string is shown when the variable has no decimal positions; otherwise
				// the count is shown as text, so 2 becomes "2".
				return msv[row].isDecimalPositions() ? Integer.toString(msv[row].getDecimalPositions()) : "";
			case COL_VARY_LENGTH:
				return msv[row].isVaryLength() ? Integer.toString(msv[row].getVaryLength()) : "";
			default:
			{
				String errorText = "Table Model error. getValueAt (" + row
					+ "/" + column
					+ ") is not a recognized column.";

				// An unknown column is only logged and falls through to return null rather than
				// throwing.
				logger.debug(errorText);
			}
		}
	}
	catch(Exception ex)
	{
		// Any exception while reading the row, such as an index past msv.length, is logged and
		// rethrown unchecked with a message carrying the row and column.
		String errorText = rbh.getStdMsg("table_model_error",
			"getValueAt", String.valueOf(row),
			String.valueOf(column));

		logger.debug(errorText, ex);
		throw new RuntimeException(errorText, ex);
	}
	return null;
}

public void setValueAt(Object value, int row, int column)
{
	// This always throws; isCellEditable returns false, so a JTable does not start editing and
	// call this.
	throw new RuntimeException("The table model is not updatable.");
}

public ColumnDefinition[] getColumnDef()
{
    return columnDefs;
}
}
