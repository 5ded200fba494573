/*
 * Backs a read-only table of memory pool metrics with fourteen columns. Each row object is a
 * MemoryPoolMetrics, which getValueForColumn turns into the value for each column. getColumnClass,
 * getColumnDefinition and overrideSortFieldForColumn describe the type, renderer and sort field
 * for the same column indexes. The sort fields are created as instance fields, registered once in
 * the constructor and returned again per column, so both paths use the same objects.
 * getClipboardTextAt turns any cell into plain text for copying.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.MemoryPoolMetrics;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.util.Date;

public class MemoryPoolsTableModel extends DataSetTableModel implements SpecialCopyToClipboard
{
    /**
     * Shared by all instances; every heading below is built from its keys when a model is
     * constructed.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MemoryPoolsTableModel.class.getName());
    /**
     * Used only by getClipboardTextAt, to format Date cell values.
     */
    private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
    
    /**
     * Index order here is the column order for the whole model: getValueForColumn, getColumnClass,
     * getColumnDefinition and overrideSortFieldForColumn all switch on the same indexes, and
     * getColumnCount returns this array's length (14). The <html> prefix lets Swing honour the
     * <br>, so a heading shows on two lines.
     */
    private String[] columnHeadings = {
	    // 0
	    "<html>" + rbh.getText("pool") + "<br>" + rbh.getText("id"),
	    // 1
	    rbh.getText("name"),
	    // 2
	    "<html>" + rbh.getText("pool") + "<br>" + rbh.getText("size"),
	    // 3
	    "<html>" + rbh.getText("reserved") + "<br>" + rbh.getText("size"),
	    // 4
	    "<html>" + rbh.getText("max") + "<br>" +rbh.getText("active"),
	    // 5
	    "<html>" + rbh.getText("db") + "<br>" + rbh.getText("faults"),
	    // 6
	    "<html>" + rbh.getText("db") + "<br>" + rbh.getText("pages"),
	    // 7
	    "<html>" + rbh.getText("non_db") + "<br>" + rbh.getText("faults"),
	    // 8
	    "<html>" + rbh.getText("non_db") + "<br>" + rbh.getText("pages"),
	    // 9
	    "<html>" + rbh.getText("active_to") + "<br>" + rbh.getText("wait"),
	    // 10
	    "<html>" + rbh.getText("wait_to") + "<br>" + rbh.getText("ineligible"),
	    // 11
	    "<html>" + rbh.getText("active_to") + "<br>" + rbh.getText("ineligible"),
	    // 12
	    "<html>" + rbh.getText("paging") + "<br>" + rbh.getText("option"),
	    // 13
	    rbh.getText("subsystem")
    };
    
    /**
     * One sort field per sortable column, each starting ascending, keyed by the producer's sort
     * constants; reserved size and paging option have none.
     */
    private SortField idSortField              = new GenericSortField(MemoryPoolDataSetProducer.SORT_ID, SortField.SORT_ASCENDING);
    private SortField nameSortField            = new GenericSortField(MemoryPoolDataSetProducer.SORT_NAME, SortField.SORT_ASCENDING);
    private SortField poolSizeSortField        = new GenericSortField(MemoryPoolDataSetProducer.SORT_POOL_SIZE, SortField.SORT_ASCENDING);
    private SortField maxActiveSortField       = new GenericSortField(MemoryPoolDataSetProducer.SORT_MAX_ACTIVE, SortField.SORT_ASCENDING);
    private SortField dbFaultsSortField        = new GenericSortField(MemoryPoolDataSetProducer.SORT_DB_FAULTS, SortField.SORT_ASCENDING);
    private SortField dbPagesSortField         = new GenericSortField(MemoryPoolDataSetProducer.SORT_DB_PAGES, SortField.SORT_ASCENDING);
    private SortField nonDBFaultsSortField     = new GenericSortField(MemoryPoolDataSetProducer.SORT_NON_DB_FAULTS, SortField.SORT_ASCENDING);
    private SortField nonDBPagesSortField      = new GenericSortField(MemoryPoolDataSetProducer.SORT_NON_DB_PAGES, SortField.SORT_ASCENDING);
    private SortField activeToWaitSortField    = new GenericSortField(MemoryPoolDataSetProducer.SORT_ACTIVE_TO_WAIT, SortField.SORT_ASCENDING);
    private SortField waitToIneligibleSortField = new GenericSortField(MemoryPoolDataSetProducer.SORT_WAIT_TO_INELIGIBLE, SortField.SORT_ASCENDING);
    private SortField activeToIneligibleSortField = new GenericSortField(MemoryPoolDataSetProducer.SORT_ACTIVE_TO_INELIGIBLE, SortField.SORT_ASCENDING);
    
    private SortField subsystemSortField =  new GenericSortField(MemoryPoolDataSetProducer.SORT_SUBSYSTEM, SortField.SORT_ASCENDING);
    
    /**
     * Registers twelve sort fields, the same instances that overrideSortFieldForColumn returns, so
     * both paths refer to identical objects.
     */
    public MemoryPoolsTableModel()
    {
        // Define the possible sort fields.
        setSortFields(new SortField[] { 
        		idSortField, 
        		nameSortField, 
        		poolSizeSortField,
        		maxActiveSortField, 
        		dbFaultsSortField, 
        		dbPagesSortField,
        		nonDBFaultsSortField, 
        		nonDBPagesSortField,
        		activeToWaitSortField, 
        		waitToIneligibleSortField,
        		activeToIneligibleSortField, 
        		subsystemSortField
        });
    }
    
    public SortField getDefaultSortField()
    {
        // Pool ID, ascending, is the default ordering.
        return idSortField;
    }

    public String getColumnName(int column)
    {
        // No range check: an index outside 0 to 13 throws ArrayIndexOutOfBoundsException.
        return columnHeadings[column];
    }

    public int getColumnCount()
    {
        return columnHeadings.length;
    }

    public Class getColumnClass(int columnIndex) 
    {
        // Column 0 is Integer, columns 2 to 12 are PerformanceMetrics, and column 1, column 13 and
        // any other index fall through to String.
        if (columnIndex == 0)
            return Integer.class;
        else if ((columnIndex >= 2) && (columnIndex <= 12) )
            return PerformanceMetrics.class;
        else
            return String.class;

    }
    
    @Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only.
		return false;
	}
    
    protected Object getValueForColumn(Object obj, int col)
    {
    	// Each row object must be a MemoryPoolMetrics; anything else fails here with a
    	// ClassCastException.
    	MemoryPoolMetrics memoryPoolMetrics = (MemoryPoolMetrics)obj;
        switch (col)
        {
        	case 0:
        		return memoryPoolMetrics.getMemoryPoolID();
        	case 1:
        		return memoryPoolMetrics.getPoolName();
        	case 2:
        		return memoryPoolMetrics.getSize();
        	case 3:
        		return memoryPoolMetrics.getReservedSize();
        	case 4:
        		return memoryPoolMetrics.getMaxActive();
        	case 5:
        		return memoryPoolMetrics.getDBFaults();
        	case 6:
        		return memoryPoolMetrics.getDBPages();
        	case 7:
        		return memoryPoolMetrics.getNonDBFaults();
        	case 8:
        		return memoryPoolMetrics.getNonDBPages();
        	case 9:
        		return memoryPoolMetrics.getActiveToWait();
        	case 10:
        		return memoryPoolMetrics.getWaitToIneligible();
        	case 11:
        		return memoryPoolMetrics.getActiveToIneligible();
        	case 12:
        		return memoryPoolMetrics.getPagingOption();
        	case 13:
        		// Joins library and subsystem as library/subsystem only when both are non-null and
        		// non-blank after trimming; library " LIB1 " with subsystem "SUB1" gives
        		// "LIB1/SUB1", while a null or blank value on either side gives an empty string.
        		if (memoryPoolMetrics.getSubsystemLibrary() != null && memoryPoolMetrics.getSubsystemLibrary().getAlphanumericData().trim().length() > 0
            		&& memoryPoolMetrics.getSubsystem()        != null && memoryPoolMetrics.getSubsystem().getAlphanumericData().trim().length() > 0)
            		return memoryPoolMetrics.getSubsystemLibrary().getAlphanumericData().trim() + "/" + memoryPoolMetrics.getSubsystem().getAlphanumericData().trim();	
            	else
            		return "";
        	// Indexes past 13 give an empty string instead of failing.
        	default:
        		return "";
        }
        
    }
    
    protected SortField overrideSortFieldForColumn(int i)
    {
        // Columns 3 and 12, which have no sort field, and any index outside the table return null.
        switch (i)
        {
        
        case 0:
            return idSortField;
        case 1:
        	return nameSortField;
        case 2:
        	return poolSizeSortField;
        case 4:
        	return maxActiveSortField;
        case 5:
        	return dbFaultsSortField; 
        case 6:
        	return dbPagesSortField; 
        case 7:
        	return nonDBFaultsSortField;
        case 8:
        	return nonDBPagesSortField;
        case 9:
        	return activeToWaitSortField; 
        case 10:
        	return waitToIneligibleSortField;
        case 11:
        	return activeToIneligibleSortField; 
        case 13:
        	return subsystemSortField; 
        default:
            return null;
        }
    }

    public ColumnDefinition getColumnDefinition(int column)
    {
    	// Numeric columns 0 and 2 to 11 get the right-aligned renderer; name, paging option and
    	// subsystem (1, 12, 13) get the left-aligned one. Each call builds a new ColumnDefinition
    	// and a new renderer.
    	switch(column){
    	case 0:
    		return new ColumnDefinition(columnHeadings[column], 70, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 1:
			return new ColumnDefinition(columnHeadings[column], 120, true, new PerformanceCenterDetailsTableCellLeftRenderer());
		case 2:
			return new ColumnDefinition(columnHeadings[column], 110, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 3:
			return new ColumnDefinition(columnHeadings[column], 110, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 4:
			return new ColumnDefinition(columnHeadings[column], 80, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 5:
			return new ColumnDefinition(columnHeadings[column], 80, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 6:
			return new ColumnDefinition(columnHeadings[column], 80, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 7:
			return new ColumnDefinition(columnHeadings[column], 80, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 8:
			return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 9:
			return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 10:
			return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 11:
			return new ColumnDefinition(columnHeadings[column], 118, true, new PerformanceCenterDetailsTableCellRightRenderer());
		case 12:
			return new ColumnDefinition(columnHeadings[column], 120, true, new PerformanceCenterDetailsTableCellLeftRenderer());
		case 13:
			return new ColumnDefinition(columnHeadings[column], 200, true, new PerformanceCenterDetailsTableCellLeftRenderer());
    	}
    	
    	// Reached for any index outside 0 to 13.
    	return null;
    }
    
    /**
     * Returns the text to copy to the clipboard for a cell. Metrics use their displayable data,
     * dates are formatted with the localized renderer, everything else uses its string form.
     */
    public String getClipboardTextAt(int row, int column) {
    	String retval = null;
    	// A cell value of null, possible for columns 2 through 12 if the metric getter returns
    	// null, is copied as empty text.
    	Object o = getValueAt(row, column);
    	
    	// Checked before the other types, so metric columns copy their displayable data rather
    	// than their toString() form.
    	if (o instanceof PerformanceMetrics){
    		return ((PerformanceMetrics)o).getDisplayableData().toString();
    	}
    	
    	// look for date columns that might need to be formatted
    	if (o instanceof Date) {
    		retval = localizedRenderer.doFormat((Date) o);
    	} else if (o instanceof String){
    		retval = (String)o;
    	} else if (o != null) {
    		// Non-string values, such as a numeric pool ID, are copied through toString().
    		retval = o.toString();
    	} else {
    		retval = "";
    	}
    	
    	return retval;
    }
}
