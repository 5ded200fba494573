/*
 * Presents a caching data set of spooled-file proxies as a read-only table with fifteen columns.
 * The column constants index the headings array, the columnDefs array and the switch statements
 * that pick a cell's value and its sort field, so all of these must stay in step. Rows come from
 * getSafely and are cast to OS400SpooledFileProxy; getValueForColumn turns one proxy into one cell
 * value. Sorting on a column goes through overrideSortFieldForColumn, which maps it to a numbered
 * sort field via findSortField.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

public class SpoolFileListTM extends DataSetTableModel {

	/**
	 * Column indices 0..14. Each one is the position of its text in headings and of its slot in
	 * columnDefs, so a new column needs a constant, a heading at the same index, a definition and
	 * a switch case.
	 */
	public static final int COL_CREATION_DATE = 0;
	public static final int COL_FILE = 1;
	public static final int COL_QUEUE = 2;
	public static final int COL_USER_DATA = 3;
	public static final int COL_USER = 4;
	public static final int COL_JOB_NAME = 5;
	public static final int COL_JOB_NUMBER = 6;
	public static final int COL_FILE_NUMBER = 7;
	public static final int COL_STATUS = 8;
	public static final int COL_TOTAL_PAGES = 9;
	public static final int COL_PRIORITY = 10;
	public static final int COL_FORM_TYPE = 11;
	public static final int COL_SIZE = 12;
	public static final int COL_COPY = 13;
	public static final int COL_ASP = 14;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpoolFileListTM.class.getName());

	/**
	 * Resolved once, when the class loads. Its length of fifteen is the column count and also the
	 * size of columnDefs.
	 */
	public static final String[] headings = { rbh.getText("creationDate"), rbh.getText("file"),
			rbh.getText("outputQueue"), rbh.getText("userData"), rbh.getText("user"), rbh.getText("jobName"),
			rbh.getText("jobNumber"), rbh.getText("fileNumber"), rbh.getText("status"), rbh.getText("totalPages"),
			rbh.getText("outputPriority"), rbh.getText("formType"), rbh.getText("size"), rbh.getText("copies"),
			rbh.getText("Asp") };

	// 2 = left aligned
	private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(2);

	// 4 = right aligned
	private MixedColumnRenderer rightrenderer = new MixedColumnRenderer(4);

	private LocalizedRenderer dateRenderer = new LocalizedRenderer();

	/**
	 * Every slot from 0 to 14 is filled in the constructor, so getColumnDefinition never returns
	 * null for a valid index.
	 */
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

	public SpoolFileListTM(CachingDataSet ds) {
		// The assignments below are keyed by constant, so their order does not matter. Widths are
		// in the units ColumnDefinition takes, and numeric columns get the right-aligned renderer.
		super(ds);
		columnDefs[COL_FILE] = new ColumnDefinition(headings[COL_FILE], 80, true, leftrenderer);
		columnDefs[COL_FILE_NUMBER] = new ColumnDefinition(headings[COL_FILE_NUMBER], 100, true, rightrenderer);
		columnDefs[COL_QUEUE] = new ColumnDefinition(headings[COL_QUEUE], 230, true, leftrenderer);
		columnDefs[COL_USER] = new ColumnDefinition(headings[COL_USER], 80, true, leftrenderer);
		columnDefs[COL_USER_DATA] = new ColumnDefinition(headings[COL_USER_DATA], 100, true, leftrenderer);
		columnDefs[COL_STATUS] = new ColumnDefinition(headings[COL_STATUS], 80, true, leftrenderer);
		columnDefs[COL_TOTAL_PAGES] = new ColumnDefinition(headings[COL_TOTAL_PAGES], 100, true, rightrenderer);
		columnDefs[COL_SIZE] = new ColumnDefinition(headings[COL_SIZE], 80, true, rightrenderer);
		columnDefs[COL_COPY] = new ColumnDefinition(headings[COL_COPY], 70, true, rightrenderer);
		columnDefs[COL_FORM_TYPE] = new ColumnDefinition(headings[COL_FORM_TYPE], 90, true, leftrenderer);
		columnDefs[COL_PRIORITY] = new ColumnDefinition(headings[COL_PRIORITY], 110, true, rightrenderer);
		// Only the creation date uses dateRenderer, because getValueForColumn returns the raw
		// getDateFileOpened value for it rather than a String.
		columnDefs[COL_CREATION_DATE] = new ColumnDefinition(headings[COL_CREATION_DATE], 130, true, dateRenderer);
		columnDefs[COL_JOB_NAME] = new ColumnDefinition(headings[COL_JOB_NAME], 100, true, leftrenderer);
		columnDefs[COL_JOB_NUMBER] = new ColumnDefinition(headings[COL_JOB_NUMBER], 100, true, rightrenderer);
		columnDefs[COL_ASP] = new ColumnDefinition(headings[COL_ASP], 60, true, rightrenderer);

	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public String getColumnName(int column) {
		return headings[column];
	}

	public int getColumnCount() {
		return headings.length;
	}

	public OS400SpooledFileProxy getRow(int row) {
		return (OS400SpooledFileProxy) getSafely(row, OS400SpooledFileProxy.class);
	}

	public Object getValueForColumn(Object obj, int column) {

		// A null row object shows the localized "noData" text in every column instead of failing
		// on the cast below.
		if (obj == null) {
			return rbh.getText("noData");
		}
		OS400SpooledFileProxy busObj = (OS400SpooledFileProxy) obj;

		switch (column) {
		case COL_FILE:
			return busObj.getSpooledFileName();
		case COL_QUEUE:
			// Joined as library and queue with a slash, so library LIB1 and queue OUTQ1 show as
			// "LIB1/OUTQ1".
			return busObj.getOutputQueueLibrary() + "/" + busObj.getOutputQueue();
		case COL_USER_DATA:
			return busObj.getUserData();
		case COL_USER:
			return busObj.getJobUser();
		case COL_JOB_NAME:
			return busObj.getJobName();
		case COL_JOB_NUMBER:
			return busObj.getJobNumber();
		case COL_FILE_NUMBER:
			return String.valueOf(busObj.getSpooledFileNumber());
		case COL_STATUS:
			return busObj.getStatusAsString();
		case COL_TOTAL_PAGES:
			// A page count of 0 shows the localized "open" text, while 12 shows "12".
			if (busObj.getTotalPages() == 0)
				return rbh.getText("open");
			return String.valueOf(busObj.getTotalPages());
		case COL_SIZE:
			return String.valueOf(busObj.getSize());
		case COL_PRIORITY:
			return String.valueOf(busObj.getOutputPriority());
		case COL_COPY:
			return String.valueOf(busObj.getCopiesLeftToPrint());
		case COL_FORM_TYPE:
			return busObj.getFormType();
		case COL_CREATION_DATE:
			return busObj.getDateFileOpened();
		case COL_ASP:
			return String.valueOf(busObj.getAuxiliaryStoragePool());
		default:
			// All fifteen constants have a case, so "-" appears only for an index outside 0..14.
			return "-";
		}
	}

	public void setValueAt(Object value, int row, int column) {
		// The model is read-only. isCellEditable returns false for every cell, and any write
		// attempt throws.
		throw new UnsupportedOperationException(rbh.getText("notSupported"));
	}

	/**
	 * Maps a column to a sort field number for findSortField. Form type, copies and ASP have no
	 * case, so they return null, as does any out-of-range index.
	 */
	protected SortField overrideSortFieldForColumn(int colIndex) {
		switch (colIndex) {
		case COL_FILE:
			return findSortField(5);
		case COL_FILE_NUMBER:
			return findSortField(6);
		case COL_QUEUE:
			return findSortField(8);
		case COL_USER:
			return findSortField(4);
		case COL_USER_DATA:
			return findSortField(13);
		case COL_STATUS:
			return findSortField(11);
		case COL_TOTAL_PAGES:
			return findSortField(12);
		case COL_SIZE:
			return findSortField(10);
		case COL_PRIORITY:
			return findSortField(9);
		case COL_CREATION_DATE:
			return findSortField(1);
		case COL_JOB_NAME:
			return findSortField(2);
		case COL_JOB_NUMBER:
			return findSortField(3);
		default:
			return null;
		}
	}

	public ColumnDefinition getColumnDefinition(int column) {

		// No bounds check is made, so an index outside 0..14 throws
		// ArrayIndexOutOfBoundsException.
		return (columnDefs[column]);
	}

	protected int getDefaultBlockSize() {
		return 100;
	}

	protected int getDefaultMaxEntries() {
		return -1;
	}

}
