package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for storing the statistics collected in Collection Services and displaying it in table format.
 */
public class PerformanceMetricsTableModel extends DataSetTableModel implements SpecialCopyToClipboard {
    private static final long serialVersionUID = -164844745082032857L;
 
    private static Logger logger = LogManager.getLogger(PerformanceMetricsTableModel.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsTableModel.class.getName());

    private ColumnDefinition[] colDefs = null;

    public final static String UNKNOWN_MSG = rbh.getStdMsg("unknown");
    
    public static final int COLUMN_COLLECTION_DATE = 0;
    public static final int COLUMN_HOST_DATE = 1;
    public static final int COLUMN_KEY = 2;
    public static final int COLUMN_DATA = 3;
    
    private LocalizedRenderer localizedRenderer = new LocalizedRenderer();

    private HashMap<BasicIdentifier, String> productNodeList;
    
    /**
     * The default constructor.
     * <p>
     */
    public PerformanceMetricsTableModel() {
		// This constructor sets no column definitions, so getColumnCount returns 0 until
		// setColumnDefinitions is called.
		super();

		setWaitComponent(null);
    }


    public PerformanceMetricsTableModel(HashMap<BasicIdentifier, String> productNodeList) {
        super();

        this.productNodeList = productNodeList;
        
        // Used to right align
        MixedColumnRenderer rightRenderer = new MixedColumnRenderer(-1);
        
		// Array positions must match the COLUMN_ constants used in getValueForColumn and
		// overrideSortFieldForColumn.
		ColumnDefinition[] columnDefs = new ColumnDefinition[4];
		columnDefs[COLUMN_COLLECTION_DATE] = new ColumnDefinition(rbh.getMsg("collection_date"), 150, false, null);
		// The third argument is false only for the collection date column.
		columnDefs[COLUMN_HOST_DATE] = new ColumnDefinition(rbh.getMsg("host_date"), 150, true, null);
		columnDefs[COLUMN_KEY] = new ColumnDefinition(rbh.getMsg("key"), 200, true, null);
		columnDefs[COLUMN_DATA] = new ColumnDefinition(rbh.getMsg("data"), 150, true, rightRenderer); // Right align the data column
		
    	setColumnDefinitions(columnDefs);
    }


    /**
     * Returns the Java class that the column <I>col</I> is implemented by. This method is currently hard coded to return the String (java.lang.String) class.
     * 
     * @param col int
     * @return Class
     */
    public Class<?> getColumnClass(int col) {
		return String.class;
    }


    /**
     * Returns the number of columns contained in the superlist for this table model.
     * 
     * @return int
     */
    public int getColumnCount() {
		if (colDefs == null) {
		    return 0;
		}
	
		return colDefs.length;
    }

    int ii = 0;

    /**
     * Returns the name of the column at <i>col</i>.
     * 
     * @param col
     *            int
     * @return String
     */
    public String getColumnName(int col) {
		// Indexes out of range return an empty name rather than throwing.
		if (col >= 0 && col < getColumnCount()) {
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
		// col is not range-checked here; an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		return colDefs[col];
	}

    public void setColumnDefinitions(ColumnDefinition[] colDefs) {
		this.colDefs = colDefs;
	}

    
    /**
     * Called by the clipboard adapter so we can format data like date/time objects.
     */
    public String getClipboardTextAt(int row, int column) {
		// Loading the row once at column 0 is meant to make its data available before getValueAt
		// reads each column; a failure is only logged at debug level.
		if (column == 0) {
		    try {
		    	get(row);		// This is a hack to pre-load the row's data.
		    } catch (Exception e) {
				logger.debug("Unable to get the row " + row + " to copy to clipboard.", e);
		    }
		}

		String retval = null;
	
		Object o = getValueAt(row, column);
	
		if (o instanceof Date) {
		    retval = localizedRenderer.doFormat((Date) o);
		} else if (o instanceof String) {
		    retval = (String) o;
		} else {
		    // A null cell value throws NullPointerException here.
		    retval = o.toString();
		}
	
		return retval;
	}

    /**
     * Checks to see if the cell is editable.
     * 
     * @param rowIndex
     *            int
     * @param columnIndex
     *            int
     * @return boolean
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
    }

	public Object getValueForColumn(Object row, int col) {

		Object retval = "";

		// A null row gives an empty string in every column.
		if (row == null) {
			return retval;
		}
		
		// Rows must be PerformanceMetrics; any other type throws ClassCastException.
		PerformanceMetrics pMetrics = (PerformanceMetrics) row;

		switch (col) {
			case COLUMN_COLLECTION_DATE:
				return localizedRenderer.doFormat(pMetrics.getCollectionServicesDateTime());
				
			case COLUMN_HOST_DATE:
				return localizedRenderer.doFormat(pMetrics.getHostDateTime());
				
			case COLUMN_KEY:
				return PerformanceMetrics.getMetricDescription(pMetrics.getMetricsKey());
				
			case COLUMN_DATA:
				return pMetrics.getDisplayableData();
		}
		
		return retval;
	}


	private Object getProductName(int id) {

        ProductIID bid = new ProductIID(id);

		// productNodeList is only set by the map constructor; with the default constructor this
		// lookup throws NullPointerException.
		if (productNodeList.containsKey(bid)) {
			return productNodeList.get(bid);
		}

		// Unknown ids give a localized "node not found" message instead of null.
		return rbh.getStdMsg("node_not_found", bid);
		
	}

	public SortField overrideSortFieldForColumn(int column) {
		// the date and key columns sort on fixed sort field ids
		switch (column) {
			case COLUMN_COLLECTION_DATE:
				return findSortField(33333);

			case COLUMN_KEY:
				return findSortField(22222);

			default:
				return null;
		}
	}
}
