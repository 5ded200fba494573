/*
 * Table model that shows performance metrics in three columns: a status icon, a metric label and a
 * displayable value. It registers status and name sort fields built from the ids in
 * DetailsDataSetProducer and maps the first two columns to them, with name as the default sort.
 * getValueForColumn turns each row object into cell values, and getClipboardTextAt turns those
 * cells back into text, copying the status column as the localized description stored on its icon.
 * Column definitions are set once in the constructor and read back by column index.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetrics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DetailsTableModel extends DataSetTableModel implements SpecialCopyToClipboard
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DetailsTableModel.class.getName());

	/**
	 * These localized texts become the icon descriptions in getStatusIcon, which
	 * getClipboardTextAt later returns as the status column's copied text.
	 */
	private static final String ATTN = rbh.getStdMsg("ATTN");
	private static final String WARN = rbh.getStdMsg("WARN");
	private static final String INFO = rbh.getStdMsg("INFO");

	/**
	 * Heading order fixes the column indices 0, 1 and 2 that getValueForColumn, getColumnClass and
	 * overrideSortFieldForColumn rely on.
	 */
	private String[] columnHeadings = {rbh.getText("status"), rbh.getText("metric"), rbh.getText("value")};
	private ColumnDefinition[] colDefs = null;
	/**
	 * Both sort fields start ascending; their ids must match the constants that
	 * DetailsDataSetProducer's comparator tests.
	 */
	private SortField statusSortField = new GenericSortField(DetailsDataSetProducer.SORT_STATUS, SortField.SORT_ASCENDING);
	private SortField nameSortField = new GenericSortField(DetailsDataSetProducer.SORT_NAME, SortField.SORT_ASCENDING);

	public DetailsTableModel() {
		super();
		setSortFields(new SortField[] { statusSortField, nameSortField });

		final MixedColumnRenderer rr = new MixedColumnRenderer(-1);

		// The status, metric and value columns are 70, 500 and 253 wide, and only the value column
		// gets the mixed renderer.
		ColumnDefinition[] columnDefs = {new ColumnDefinition(columnHeadings[0], 70, true, null),new ColumnDefinition(columnHeadings[1], 500, true, null),new ColumnDefinition(columnHeadings[2], 253, true, rr)};
		setColumnDefinitions(columnDefs);
	}

	public SortField getDefaultSortField() {
		return nameSortField;
	}


	public String getColumnName(int column) {
		return columnHeadings[column];
	}


	public int getColumnCount() {
		return columnHeadings.length;
	}


	/**
	 * Declaring column 0 as ImageIcon makes a JTable draw that cell with its icon renderer instead
	 * of as text.
	 */
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return ImageIcon.class;
		else
			return String.class;
	}


	public boolean isCellEditable(int row, int col) {
		return false;
	}

	protected Object getValueForColumn(Object obj, int col) {
		PerformanceMetrics metrics = (PerformanceMetrics)obj;
		switch (col) {
			case 0:
				// An icon is shown only once the status has been sent; before that the cell is an
				// empty string.
				if (metrics.isStatusSent()) {
					return getStatusIcon(metrics.getStatusSeverity());
				}
				return "";
			case 1:
				// Same label format as the name comparator in DetailsDataSetProducer, so sorting
				// by name follows the text shown here.
				if (metrics.getOrdinalKey() != null && metrics.getOrdinalKey().trim().length() > 0) {
					return metrics.getOrdinalKeyDescription().trim() + " " + metrics.getOrdinalKey().trim() + " - " + metrics.getName();
				}
				return metrics.getName();
			case 2:
				return metrics.getDisplayableData();
			default:
				return "";
		}
	}

	/**
	 * Only the status and metric columns get a sort field; the value column returns null.
	 */
	protected SortField overrideSortFieldForColumn(int col) {
		switch (col) {
			case 0:
				return statusSortField;
			case 1:
				return nameSortField;
			default:
				return null;
		}
	}
	
	/**
	 * Returns null until setColumnDefinitions has run; the constructor sets it, so a built model
	 * has definitions.
	 */
	public ColumnDefinition getColumnDefinition(int col)
	{
		if(colDefs == null)
			return null;
		return colDefs[col];
	}

	public void setColumnDefinitions(ColumnDefinition[] colDefs)
	{
		this.colDefs = colDefs;
	}
	
	/**
	 * The severity must be a decimal integer string, or Integer.parseInt throws
	 * NumberFormatException. A value of 10 gives the attention image, 20 the warning image, and 30
	 * or any other number the information image, each given its localized description.
	 */
	public static Icon getStatusIcon(String statusSeverity)
	{
		int statusType = Integer.parseInt(statusSeverity);
		
		ImageIcon icon = null;
		switch(statusType)
		{
			case 10:
				icon = HSImages.getImage("com/elratia/network/gui/images/attention.png");
				icon.setDescription(ATTN);
				break;
			case 20:
				icon = HSImages.getImage("com/elratia/network/gui/images/warning-1.png");
				icon.setDescription(WARN);
				break;
			case 30:
			default:
				icon = HSImages.getImage("com/elratia/network/gui/images/information-2.png");
				icon.setDescription(INFO);
				break;
		}
		
		return (Icon)icon;
	}

	/**
	 * Icons copy as their description, metrics as their displayable data, strings as they are, and
	 * anything else through toString.
	 */
	public String getClipboardTextAt(int row, int column) {
		String retval = null;
		Object o = getValueAt(row, column);

		if (o instanceof ImageIcon) {
			return ((ImageIcon)o).getDescription();
		} else if (o instanceof PerformanceMetrics) {
			return ((PerformanceMetrics)o).getDisplayableData().toString();
		} else if (o instanceof String) {
			retval = (String)o;
		} else {
			retval = o.toString();
		}
		return retval;
	}
}
