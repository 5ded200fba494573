package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only model over a fixed library array; the view order may differ from the array order once
 * sorted.
 */
public class LibraryFinderTM extends AbstractTableModel
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.os400.LibraryFinderTM");
	
	public static final int COL_LIBRARY = 0;
	public static final int COL_TEXT    = 1;
	public static final int COL_ASP     = 2;
	public static final int COL_ASPDEV  = 3;
	
	/**
	 * The index of each heading, width and fit flag must equal its COL_ constant.
	 */
	public static final String[] headings =    // Must be ordered consistent with following
	{
		rbh.getText("Library"),
		rbh.getText("Text"),
		rbh.getText("ASP"),
		rbh.getText("ASP_Device")
	};
	
	public static final int[] columnWidths =   // Used by dialogs to adjust column widths
	{
		100,
		300,
		80,
		100
	};

	boolean[] sizeWidthToFit =                 // Last-minute property for specified column
	{
		true, true, true, true                 // resize to fit contents (in dialogs)
	};

	/**
	 * Must be non-null; getRowCount reads its length directly.
	 */
	private OS400Object[] objects;            // objects, to access data model
	/**
	 * Pads the ASP number to three digits. For example, 1 shows as "001".
	 */
	private DecimalFormat aspFormatter = new DecimalFormat("000");
	
	public LibraryFinderTM(OS400Object[] objects)
	{
		this.objects = objects;
	}
	
	public String getColumnName (int column)
	{
		return headings[column];
	}
	
	public int getRowCount()
	{
		return objects.length;
	}

	public int getColumnCount()
	{
		return headings.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
		case COL_LIBRARY: return objects[rowIndex].getObject();   // object name
		case COL_TEXT:    return objects[rowIndex].getText();     // description
		case COL_ASP:     return aspFormatter.format(objects[rowIndex].getAsp());
		case COL_ASPDEV:  return objects[rowIndex].getAspDevice();
		}
		// Out-of-range columns show a localized invalid marker instead of throwing.
		return "** " + rbh.getText("invalid") + " **";
	}
	
	/**
	 * The column model must have at least headings.length columns. The minimum width equals the
	 * preferred width, so fitting can only widen a column.
	 */
	public void setColumnWidths(TableColumnModel columnModel)
	{
		for (int i=0; i<headings.length; i++)
		{
			int columnWidth = columnWidths[i];
			TableColumn column = columnModel.getColumn(i);
			column.setPreferredWidth(columnWidth);
			column.setMinWidth(columnWidth);
			if (sizeWidthToFit[i])
				column.sizeWidthToFit();
		}
	}

	// Returns objects at the specified row index.  A check on the
	// valid range of row index is made.  An exception is thrown if
	// the row index is out of  range.  This method is intended to
	// allow well-defined table row index to be used with the
	// LibraryFinderTM (table model) and OS400Object object array.
	// In particular, if the user's view of the contents has been
	// sorted, then the order of the underlying data model may
	// differ from the view index (rows).
	public OS400Object getObjectAtRow(int row)
	{
		if(row < 0 || row >= objects.length)
			throw new IllegalArgumentException(rbh.getMsg("invalid_range", String.valueOf(row), String.valueOf(objects.length)));
		return objects[row];
	}
	
}
