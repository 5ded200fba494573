package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SystemPoolProxy;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only table model over a system status's storage pools, one row per pool and five fixed
 * columns. Pool sizes are converted from kilobytes to megabytes for display.
 */
public class OS400SystemStatusTM extends DataSetTableModel
{
	public static final int COL_SYSTEM_POOL = 0;
	public static final int COL_POOL_SIZE = 1;
	public static final int COL_RESERVED_SIZE = 2;
	public static final int COL_POOL_NAME = 3;
	public static final int COL_POOL_DESC = 4;

	/**
	 * Shared formatter fixed at exactly two decimals in the default locale. It is configured once
	 * in the static block before any use.
	 */
	private static final NumberFormat TWO_DECIMALS = NumberFormat.getNumberInstance();
	static
	{
		TWO_DECIMALS.setMinimumFractionDigits(2);
		TWO_DECIMALS.setMaximumFractionDigits(2);
	}

	private TableColumnModel myTCM = null;

	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(OS400SystemStatusTM.class.getName());

	/**
	 * Column order here must match the COL_ constants, because the headings array is indexed by
	 * them and its length sets the column count.
	 */
	public static final String[] headings = { rbh.getText("col_pool"), rbh.getText("col_size"),
			rbh.getText("col_res_size"), rbh.getText("col_pool_name"), rbh.getText("col_desc") };

	// Renderers for various columns.
	private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
	private MixedColumnRenderer rightrenderer = new MixedColumnRenderer(SwingConstants.RIGHT);

	// Column definitions for Table and Table header rendering.
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

	/**
	 * Builds one ColumnDefinition per column and a matching column model. Each column's minimum
	 * width equals its preferred width, so columns cannot be shrunk below 80, 80, 110, 100 and 270
	 * pixels.
	 */
	public OS400SystemStatusTM(ArrayDataSet ds)
	{
		super.setDataSet((DataSet) ds);
		super.setUseAsynchronousFetch(true);

		// Now create the column definitions
		columnDefs[COL_SYSTEM_POOL] = new ColumnDefinition(headings[COL_SYSTEM_POOL], 80, true,
				leftrenderer);
		columnDefs[COL_POOL_SIZE] = new ColumnDefinition(headings[COL_POOL_SIZE], 80, true,
				rightrenderer);
		columnDefs[COL_RESERVED_SIZE] = new ColumnDefinition(headings[COL_RESERVED_SIZE], 110,
				true, rightrenderer);
		columnDefs[COL_POOL_NAME] = new ColumnDefinition(headings[COL_POOL_NAME], 100, true,
				leftrenderer);
		columnDefs[COL_POOL_DESC] = new ColumnDefinition(headings[COL_POOL_DESC], 270, true,
				leftrenderer);

		DefaultTableColumnModel tcm = new DefaultTableColumnModel();

		for (int i = 0; i < getColumnCount(); i++)
		{

			TableColumn tc = new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i]
					.getRenderer(), null);
			tc.setHeaderValue(columnDefs[i].getDisplayName());
			columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
			columnDefs[i].prepareColumn(tc);

			tcm.addColumn(tc);

		}

		myTCM = tcm;
	}

	/**
	 * Returns our custom column model
	 */
	public TableColumnModel getTableColumnModel()
	{
		return myTCM;
	}

	/**
	 * No cells are editable.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/**
	 * Return the title of the colum specified by the column index
	 */
	public String getColumnName(int column)
	{
		return headings[column];
	}

	/**
	 * Returns the number of columns. Typically this equals the length of the array of heading titles
	 */
	public int getColumnCount()
	{
		return headings.length;
	}

	public OS400SystemPoolProxy getRow(int row)
	{
		return (OS400SystemPoolProxy) getSafely(row, OS400SystemPoolProxy.class);
	}

	/**
	 * Returns the value of a column for a given bus object.
	 */
	public Object getValueForColumn(Object obj, int col)
	{
		// A null row object shows the no-data text instead of throwing.
		if (obj == null)
			return rbh.getText("no_data");

		OS400SystemPoolProxy busObj = (OS400SystemPoolProxy) obj;

		switch (col)
		{
			case COL_SYSTEM_POOL:
				return new Integer(busObj.getPoolIdentifier());
			case COL_POOL_SIZE:
				return formatKBToMB(busObj.getPoolSize());
			case COL_RESERVED_SIZE:
				return formatKBToMB(busObj.getReservedSize());
			case COL_POOL_NAME:
				return busObj.getPoolName();
			case COL_POOL_DESC:
				return busObj.getPoolDescription();
			default:
				return "-";
		}
	}

	/**
	 * Uses a factor of 0.001, so 2048 KB shows as "2.05" and 500 KB as "0.50".
	 */
	private String formatKBToMB(int kilobytes)
	{
		double megabytes = 0.001 * kilobytes;

		return TWO_DECIMALS.format(megabytes);
	}

	public void setValueAt(Object value, int row, int column)
	{
		// The OS400SystemStatus is read-only, so we should not get here...
		throw new UnsupportedOperationException("setValueAt() is not supported.");
	}

	/**
	 * When this method returns a non-null SortField, the specified SortField will be used for the specified column and
	 * the column will not be sortable by the user.
	 */
	protected SortField overrideSortFieldForColumn(int col)
	{
		// Null leaves every column sortable by the user.
		return null;
	}

	/**
	 * @see com.elratia.common.client.components.table.DataSetTableModel#getColumnDefinition(int)
	 */
	public ColumnDefinition getColumnDefinition(int col)
	{
		return columnDefs[col];
	}

	/**
	 * @see com.elratia.common.client.components.table.DataSetTableModel#getDefaultBlockSize()
	 */
	protected int getDefaultBlockSize()
	{
		return 100;
	}

	/**
	 * @see com.elratia.common.client.components.table.DataSetTableModel#getDefaultMaxEntries()
	 */
	protected int getDefaultMaxEntries()
	{
		// This is passed to the base class as the default maximum entries. Rows are fetched in
		// blocks of 100.
		return -1;
	}
}
