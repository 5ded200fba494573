/*
 * Read-only Swing table model that shows one row per RuntimeNodeProxy, with columns for system
 * name, address and description; setData swaps in a new array and tells listening tables to
 * redraw.
 */
package com.elratia.common.client.network;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.network.RuntimeNodeProxy;

import javax.swing.table.AbstractTableModel;

/**
* <code>SystemFinderTM</code> is the table model used in <code>SystemFinderDialog</code>.
*/
public class SystemFinderTM extends AbstractTableModel
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SystemFinderTM.class);

	private String[] headings = { rbh.getStdMsg("system_name"), rbh.getStdMsg("address_noun"),
			rbh.getStdMsg("description") };

	/**
	 * Column indexes follow the order of the headings array, so the host index shows the system
	 * name and the system index shows the address.
	 */
	public static final int COL_HOST = 0;
	public static final int COL_SYSTEM = 1;
	public static final int COL_DESCRIPTION = 2;

	private RuntimeNodeProxy[] data = null;

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	@Override
	public String getColumnName(int column)
	{
		return headings[column];
	}

	@Override
	public int getRowCount()
	{
		// Until setData is called the model has no rows, so the table starts empty.
		if (data == null)
		{
			return 0;
		}
		else
		{
			return data.length;
		}
	}

	@Override
	public int getColumnCount()
	{
		return headings.length;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		if (data == null)
		{
			return null;
		}

		switch (column)
		{
		case COL_HOST:
			return data[row].getSystemName();
		case COL_SYSTEM:
			return data[row].getAddress();
		case COL_DESCRIPTION:
			return data[row].getSystemDescription();
		default:
			// Reached only for an index outside the three headings.
			return "column not defined";
		}
	}

	/**
	 * Replaces the rows as a whole and fires a full data change so any attached table rereads rows
	 * and values.
	 */
	void setData(RuntimeNodeProxy[] data)
	{
		this.data = data;
		fireTableDataChanged();
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// Editing is refused here and in isCellEditable.
		throw new RuntimeException("Table model is not updatable.");
	}
}
