/*
 * Table model that turns disk status business objects into fifteen read-only display columns. The
 * column order is fixed by the COL_ constants, which index both the headings array and columnDefs,
 * so a new column needs a constant, a heading at the same position, a column definition and a
 * switch case. getValueForColumn maps each row object to one cell, formatting most measurements as
 * locale text with one or zero decimals. setValueAt and isCellEditable keep the model from ever
 * accepting edits.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400DiskStatus;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class OS400DiskStatusTM extends DataSetTableModel {
	private static final long serialVersionUID = 7230688346088990836L;

	/**
	 * The constants run from 0 to 14 without gaps and double as array indexes, so each must equal
	 * its heading's position in headings.
	 */
	public final static int COL_UNIT_NUMBER = 0;
	public final static int COL_DISK_TYPE = 1;
	public final static int COL_SIZE = 2;
	public final static int COL_PERCENT_USED = 3;
	public final static int COL_AVERAGE_TOTAL_IO_REQUESTS = 4;
	public final static int COL_AVERAGE_SIZE_IO_REQUESTS = 5;
	public final static int COL_READ_REQUESTS = 6;
	public final static int COL_WRITE_REQUESTS = 7;
	public final static int COL_AVERAGE_READ_REQUESTS = 8;
	public final static int COL_AVERAGE_WRITE_REQUESTS = 9;
	public final static int COL_PERCENT_BUSY = 10;
	public final static int COL_ASP_NUMBER = 11;
	public final static int COL_PROTECTION_TYPE = 12;
	public final static int COL_PROTECTION_STATUS = 13;
	public final static int COL_COMPRESSION_ACTIVE = 14;

	/**
	 * Both formats use the default locale and are shared by all instances. ONE_DECIMAL renders
	 * 45.67 as "45.7" and 3 as "3.0", ZERO_DECIMAL renders 87.4 as "87", and grouping applies, so
	 * 1234.56 becomes "1,234.6" in a US locale.
	 */
	private static final NumberFormat ZERO_DECIMAL;
	private static final NumberFormat ONE_DECIMAL;
	static {
		ZERO_DECIMAL = NumberFormat.getNumberInstance();
		ZERO_DECIMAL.setMinimumFractionDigits(0);
		ZERO_DECIMAL.setMaximumFractionDigits(0);

		ONE_DECIMAL = NumberFormat.getNumberInstance();
		ONE_DECIMAL.setMinimumFractionDigits(1);
		ONE_DECIMAL.setMaximumFractionDigits(1);

	}

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400DiskStatusTM.class.getName());

	/**
	 * Resolved once when the class loads, so the headings follow the locale in effect at that
	 * moment; position i holds the heading for column constant i.
	 */
	public static final String[] headings = { rbh.getText("col_unit"), rbh.getText("col_type"),
			rbh.getText("col_size"), rbh.getText("col_percent_used"), rbh.getText("col_io_requests"),
			rbh.getText("col_request_size"), rbh.getText("col_read_requests"), rbh.getText("col_write_requests"),
			rbh.getText("col_read"), rbh.getText("col_write"), rbh.getText("col_percent_busy"),
			rbh.getText("col_asp"), rbh.getText("col_protection_type"), rbh.getText("col_protection_status"),
			rbh.getText("col_compression") };

	private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
	private MixedColumnRenderer rightrenderer = new MixedColumnRenderer(SwingConstants.RIGHT);
	/**
	 * Sized from headings so every column index has a slot; the constructor fills each one.
	 */
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

	public OS400DiskStatusTM() {
		super();

		super.setUseAsynchronousFetch(true);

		// Every column except the last three uses the right-aligned renderer; the protection and
		// compression columns are left-aligned.
		columnDefs[COL_UNIT_NUMBER] = new ColumnDefinition(headings[COL_UNIT_NUMBER], 80, true, rightrenderer);
		columnDefs[COL_DISK_TYPE] = new ColumnDefinition(headings[COL_DISK_TYPE], 80, true, rightrenderer);
		columnDefs[COL_SIZE] = new ColumnDefinition(headings[COL_SIZE], 110, true, rightrenderer);
		columnDefs[COL_PERCENT_USED] = new ColumnDefinition(headings[COL_PERCENT_USED], 100, true, rightrenderer);
		columnDefs[COL_AVERAGE_TOTAL_IO_REQUESTS] = new ColumnDefinition(headings[COL_AVERAGE_TOTAL_IO_REQUESTS], 100,
				true, rightrenderer);
		columnDefs[COL_AVERAGE_SIZE_IO_REQUESTS] = new ColumnDefinition(headings[COL_AVERAGE_SIZE_IO_REQUESTS], 105,
				true, rightrenderer);
		columnDefs[COL_READ_REQUESTS] = new ColumnDefinition(headings[COL_READ_REQUESTS], 100, true, rightrenderer);
		columnDefs[COL_WRITE_REQUESTS] = new ColumnDefinition(headings[COL_WRITE_REQUESTS], 100, true, rightrenderer);
		columnDefs[COL_AVERAGE_READ_REQUESTS] = new ColumnDefinition(headings[COL_AVERAGE_READ_REQUESTS], 105, true,
				rightrenderer);
		columnDefs[COL_AVERAGE_WRITE_REQUESTS] = new ColumnDefinition(headings[COL_AVERAGE_WRITE_REQUESTS], 105, true,
				rightrenderer);
		columnDefs[COL_PERCENT_BUSY] = new ColumnDefinition(headings[COL_PERCENT_BUSY], 100, true, rightrenderer);
		columnDefs[COL_ASP_NUMBER] = new ColumnDefinition(headings[COL_ASP_NUMBER], 100, true, rightrenderer);
		columnDefs[COL_PROTECTION_TYPE] = new ColumnDefinition(headings[COL_PROTECTION_TYPE], 100, true, leftrenderer);
		columnDefs[COL_PROTECTION_STATUS] = new ColumnDefinition(headings[COL_PROTECTION_STATUS], 100, true,
				leftrenderer);
		columnDefs[COL_COMPRESSION_ACTIVE] = new ColumnDefinition(headings[COL_COMPRESSION_ACTIVE], 100, true,
				leftrenderer);

	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Never editable, which matches setValueAt rejecting every write.
		return false;
	}

	@Override
	public String getColumnName(int column) {
		// An index outside 0 to 14 throws ArrayIndexOutOfBoundsException here, whereas
		// getValueForColumn returns "-" for the same index.
		return headings[column];
	}

	@Override
	public int getColumnCount() {
		return headings.length;
	}

	@Override
	public Object getValueForColumn(Object obj, int column) {
		// A null row object yields the localized no-data text in every column.
		if (obj == null) {
			return rbh.getText("no_data");
		}
		OS400DiskStatus busObj = (OS400DiskStatus) obj;
		switch (column) {
		case COL_UNIT_NUMBER:
			// The unit number and ASP number are handed to the table as text rather than as
			// numbers.
			return String.valueOf(busObj.getUnitNumber());
		case COL_DISK_TYPE:
			return busObj.getType();
		case COL_SIZE:
			// Size is the only column returned as a number object rather than as formatted text.
			return new Integer(busObj.getCapacity());
		case COL_PERCENT_USED:
			return ONE_DECIMAL.format(busObj.getPercentUsed());
		case COL_AVERAGE_TOTAL_IO_REQUESTS:
			return ONE_DECIMAL.format(busObj.getTotalAverageIORequests());
		case COL_AVERAGE_SIZE_IO_REQUESTS:
			return ONE_DECIMAL.format(busObj.getTotalAverageSizeIORequests());
		case COL_READ_REQUESTS:
			return ONE_DECIMAL.format(busObj.getAverageReadRequests());
		case COL_WRITE_REQUESTS:
			return ONE_DECIMAL.format(busObj.getAverageWriteRequests());
		case COL_AVERAGE_READ_REQUESTS:
			return ONE_DECIMAL.format(busObj.getAverageBytesRead());
		case COL_AVERAGE_WRITE_REQUESTS:
			return ONE_DECIMAL.format(busObj.getAverageBytesWritten());
		case COL_PERCENT_BUSY:
			// Percent busy drops decimals, so 87.4 shows as "87", while percent used keeps one
			// decimal.
			return ZERO_DECIMAL.format(busObj.getPercentBusy());
		case COL_ASP_NUMBER:
			return String.valueOf(busObj.getASPNumber());
		case COL_PROTECTION_TYPE:
			return busObj.getProtectionTypeString();
		case COL_PROTECTION_STATUS:
			return busObj.getProtectionStatusString();
		case COL_COMPRESSION_ACTIVE:
			return Convert.booleanToYesNo(busObj.isCompressionActive());
		default:
			// Reached only for a column index outside 0 to 14.
			return "-";
		}

	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Always throws, so any write to a cell through the model fails at once.
		throw new UnsupportedOperationException("setValueAt() is not supported.");
	}

	@Override
	protected SortField overrideSortFieldForColumn(int column) {
		return null; // Use default sort field
	}

	@Override
	public ColumnDefinition getColumnDefinition(int column) {
		// Follows the same index rule as getColumnName and throws for a column outside 0 to 14.
		return columnDefs[column];
	}

	@Override
	protected int getDefaultBlockSize() {
		return 100;
	}

	@Override
	protected int getDefaultMaxEntries()
	{
		return -1;
	}
}
