/*
 * Supplies one read-only column holding each OS400Message's first-level text. Rows come from the
 * DataSetTableModel base. This class supplies the heading, a width of 622 and a grey-bar renderer
 * for the column, plus paging settings of 100 per block and -1 for the maximum number of entries.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.table.TableCellRenderer;

public class QhstViewerTM extends DataSetTableModel {

	public static final int COL_MESSAGE = 0;

	private MixedColumnRenderer
		leftrenderer = new MixedColumnRenderer(2);

	private TableCellRenderer
		greyBarLeftRenderer = new GreyBarTableCellRenderer(leftrenderer);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(QhstViewerTM.class.getName());

	private String[] headings =
		{
            rbh.getText("Message")
		};

	/**
	 * The array is sized from headings, so COL_MESSAGE indexes both arrays and getColumnCount
	 * matches the definitions.
	 */
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];


	public QhstViewerTM(CachingDataSet ds) {
		super(ds);

		columnDefs[COL_MESSAGE] =
			new ColumnDefinition(headings[COL_MESSAGE], 622, true, greyBarLeftRenderer);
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

		// The row comes from the base class through getSafely and is returned as an OS400Message.
		return (OS400Message) getSafely(row, OS400Message.class);

	}

    @Override
	public Object getValueForColumn(Object obj, int column) {

		OS400Message busObj = (OS400Message) obj;

		switch (column) {
				case COL_MESSAGE :
				return busObj.getFirstLevelText();
		}

		// Any column index other than COL_MESSAGE gives "-", although getColumnCount reports only
		// one column.
		return "-";
	}

    @Override
	public void setValueAt(Object value, int row, int column) {
		// isCellEditable already returns false, and any direct call that still tries to write a
		// cell fails here.
		throw new UnsupportedOperationException("setValueAt() is not supported.");
	}

    @Override
    public ColumnDefinition getColumnDefinition(int column) {
        return columnDefs[column];
    }
    
    @Override
	protected int getDefaultBlockSize() {
		return 100;
	}
    
    @Override
	protected int getDefaultMaxEntries() {
		return -1;
	}
}
