/*
 * Shows product-metric summary rows as a read-only table with three columns: node name, metric
 * description and metric value. The map-taking constructor builds the column definitions.
 * getValueForColumn turns each ProductMetrics row into a cell, naming nodes from the supplied map
 * and resolving metric keys through ProductMetricProxy. Clipboard text reuses those cell values.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductMetricProxy;

import java.util.Date;
import java.util.HashMap;

public class ProductMetricsSummaryTableModel extends DataSetTableModel implements SpecialCopyToClipboard {
	private static final long serialVersionUID = -164644845082032857L;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsSummaryTableModel.class.getName());
	/**
	 * Stays null until setColumnDefinitions runs. The no-argument constructor never sets it, so a
	 * model built that way reports zero columns.
	 */
	private ColumnDefinition[] colDefs = null;
	public static final String UNKNOWN_MSG = rbh.getStdMsg("unknown");
	// temp
	int ii = 0;

	public static final int COLUMN_NODE = 0;
	public static final int COLUMN_KEY = 1;
	public static final int COLUMN_DATA = 2;
	// end

	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	/**
	 * Maps product identifiers to node display names; only the second constructor fills it.
	 */
	private HashMap<BasicIdentifier, String> productNodeList = null;

	public ProductMetricsSummaryTableModel() {
		this.setWaitComponent(null);
	}

	public ProductMetricsSummaryTableModel(HashMap<BasicIdentifier, String> productNodeList) {
		this.productNodeList = productNodeList;

		MixedColumnRenderer rightRenderer = new MixedColumnRenderer(-1);

		// Set up the column definitions
		ColumnDefinition[] columnDefs = new ColumnDefinition[3];

		// The slot order must match the COLUMN_ constants, because getValueForColumn and the sort
		// override switch on the same indexes.
		columnDefs[COLUMN_NODE] = new ColumnDefinition(rbh.getMsg("node_name"), 100, false, null);
		columnDefs[COLUMN_KEY] = new ColumnDefinition(rbh.getMsg("key"), 200, true, null);
		// Only the data column gets the MixedColumnRenderer; the other columns pass null.
		columnDefs[COLUMN_DATA] = new ColumnDefinition(rbh.getMsg("data"), 150, true, rightRenderer);

		this.setColumnDefinitions(columnDefs);
	}

	public Class<?> getColumnClass(int col) {
		return String.class;
	}

	public int getColumnCount() {
		if (colDefs == null) {
			return 0;
		}
		return colDefs.length;
	}

	public String getColumnName(int col) {
		// An index outside 0 to getColumnCount()-1 gives an empty header instead of an exception.
		if (col >= 0 && col < this.getColumnCount()) {
			if (col == getColumnCount() - 1) {
				ii = 0;
			}
			return colDefs[col].getDisplayName();
		} else {
			return "";
		}
	}

	public ColumnDefinition getColumnDefinition(int col) {
		if (colDefs == null) {
			return null;
		}
		return colDefs[col];
	}

	/**
	 * Set the columns placing the correct names and widths for each of the column
	 */
	public void setColumnDefinitions(ColumnDefinition[] colDefs) {
		this.colDefs = colDefs;
	}

	/**
	 * Get the text to place on the clipboard, override if the display needs to be different from the text.
	 */
	public String getClipboardTextAt(int row, int column) {
		if (column == COLUMN_NODE) {
			try {
				this.get(row);
			} catch (Exception e) {
			}
		}
		String retval = null;
		Object o = this.getValueAt(row, column);

		// Dates are formatted by the localized renderer, strings pass through unchanged, and
		// anything else uses toString.
		if (o instanceof Date) {
			retval = localizedRenderer.doFormat((Date) o);
		} else if (o instanceof String) {
			retval = (String) o;
		} else {
			retval = o.toString();
		}
		return retval;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Object getValueForColumn(Object row, int col) {

		// A null row, or a column that matches none of the three constants, yields an empty
		// string.
		Object retval = "";

		if (row != null) {
			ProductMetrics metrics = (ProductMetrics) row;

			switch (col) {
				case COLUMN_NODE:
					return getProductSystem(metrics.getSourceProductIID());
				case COLUMN_KEY:
	                ProductMetricProxy.ProductMetric pm = ProductMetricProxy.ProductMetric.getProductMetric(metrics.getMetricsKey());
	                // A key unknown to ProductMetricProxy shows the localized unsupported message,
	                // with the raw key as its argument.
	                if (pm == null)
	                {
	                    return rbh.getMsg("unsupported", metrics.getMetricsKey());
	                }
	                return pm.getMetricsDescription();
				case COLUMN_DATA:
					return metrics.getMetricsData();
			}
		}
		return retval;
	}

	private Object getProductSystem(int id) {
		BasicIdentifier bid = new ProductIID(id);
		// The int id is wrapped in a ProductIID so that it matches the map's key type. A miss
		// returns the node_not_found message naming that identifier.
		if (productNodeList.containsKey(bid)) {
			return productNodeList.get(bid);
		} else {
			return rbh.getStdMsg("node_not_found", bid);
		}
	}

	@Override
	public SortField overrideSortFieldForColumn(int column) {
		// Only the key column maps to a named sort field; every other column returns null.
		switch (column) {
			case COLUMN_KEY:
				return this.findSortField(ProductMetrics.SORT_METRIC_KEY);
		}
		return null;
	}
}
