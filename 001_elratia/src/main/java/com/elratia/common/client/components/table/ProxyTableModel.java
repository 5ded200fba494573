package com.elratia.common.client.components.table;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Comparator;

/**
 * Read-only two-column table of Proxy objects showing name and description, with an optional
 * jump-to column and comparator for relocating a row after refresh.
 */
public class ProxyTableModel extends DataSetTableModel {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ProxyTableModel.class);

	/**
	 * Sentinel for "no jump-to column"; Integer.MIN_VALUE can never be a real column index.
	 */
	public static final int JUMPTO_DEFAULT = Integer.MIN_VALUE;

	private final int jumpToColumn;
	private final Comparator jumpToComparator;
	private ColumnDefinition[] columnDefs;

	public ProxyTableModel(int jumpToColumn) {
		this(jumpToColumn, null);
	}

	public ProxyTableModel(int jumpToColumn, Comparator jumpToComparator) {
		// The model starts with no data set; rows arrive later through the superclass.
		super(null);

		this.jumpToColumn = jumpToColumn;
		this.jumpToComparator = jumpToComparator;

		// The column count comes from this array, so getValueForColumn and
		// overrideSortFieldForColumn must be kept in step with its indexes.
		this.columnDefs = new ColumnDefinition[2];

		this.columnDefs[0] = new ColumnDefinition(rbh.getStdMsg("name_noun"),
				110, false, null);
		this.columnDefs[0].setMovable(false);

		this.columnDefs[1] = new ColumnDefinition(rbh.getStdMsg("description"),
				300, false, null);
		this.columnDefs[1].setMovable(false);
	}

	/**
	 * Cells may not be edited
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Replace this method only if you want to support editing and refreshing of
	 * data after editing.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Always throws, which matches isCellEditable returning false for every cell.
		throw new RuntimeException(rbh.getText("table_cannot_update"));
	}

	public int getColumnCount() {
		return this.columnDefs.length;
	}

	public Object getValueForColumn(Object obj, int column) {
		Proxy proxy = (Proxy) obj;

		switch (column) {
		case 0:
			return proxy.getName();
		case 1:
			return proxy.getDescription();
		}
		// Any column other than 0 or 1 shows "-" rather than failing.
		return "-";
	}

	public ColumnDefinition getColumnDefinition(int column) {
		// Throws ArrayIndexOutOfBoundsException for any column outside 0..1.
		return this.columnDefs[column];
	}

	/**
	 * Maps the name and description columns to their sort fields.
	 */
	protected SortField overrideSortFieldForColumn(int column) {
		switch (column) {
		case 0:
			return this.findSortField(Proxy.SORT_NAME);
		case 1:
			return this.findSortField(Proxy.SORT_DESCRIPTION);
		}

		// Columns with no mapping return null.
		return null;
	}

	/**
	 * Number of rows requested per block.
	 */
	protected int getDefaultBlockSize() {
		return 100;
	}

	/**
	 * Limit on how many rows are buffered in this model.
	 */
	protected int getDefaultMaxEntries() {
		// At 100 rows per block this buffers at most six blocks.
		return 600;
	}

	/**
	 * Returns JUMPTO_DEFAULT to indicate no jumpToColumn, or the column number
	 * used to locate a model row after a refresh.
	 */
	public int getJumpToColumn() {
		return this.jumpToColumn;
	}

	/**
	 * Return a comparator suitable for the data in getJumpToColumn; this may be
	 * null.
	 */
	public Comparator getJumpToComparator() {
		return this.jumpToComparator;
	}
}
