/*
 * Presents one row per disk unit in a read-only table: each row object is a DiskUnitMetrics, and
 * getValueForColumn maps column indexes 0 to 15 to its metrics. columnHeadings,
 * getColumnDefinition and overrideSortFieldForColumn all key on that same index order. The
 * constructor registers ten columns' sort fields with the base model, and the disk-number field is
 * the default. For copying, getClipboardTextAt reads the same cell values and turns each into
 * plain text: the displayable form of a metric, a localized date, or the string itself.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DiskUnitMetrics;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.util.Date;

public class DiskUnitsTableModel extends DataSetTableModel implements SpecialCopyToClipboard
{
	/**
	 * Used only by getClipboardTextAt, to turn Date cell values into localized text.
	 */
	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();

    /**
     * Static, so every instance shares this bundle; each new model looks its headings up from it
     * once, when its fields are initialized.
     */
    private static ResourceBundleHandler rbh =
        ResourceBundleHandler.getHandler(DiskUnitsTableModel.class.getName());

    /**
     * The array position is the column index, so the 16 entries must stay aligned with the switch
     * cases in getValueForColumn, overrideSortFieldForColumn and getColumnDefinition. Swing
     * renders entries that begin with <html> as HTML, so <br> splits those headings onto two
     * lines, for example the read label above the requests label.
     */
    private String[] columnHeadings = {
        rbh.getText("unit"), 
        rbh.getText("type"), 
        rbh.getText("size_mb"), 
        rbh.getText("percent_used"),
        "<html>" + rbh.getText("io") + "<br>" + rbh.getText("requests"),
        "<html>" + rbh.getText("request") + "<br>" + rbh.getText("size_kb"),
        "<html>" + rbh.getText("read") + "<br>" + rbh.getText("requests"),
        "<html>" + rbh.getText("write") + "<br>" + rbh.getText("requests"),
        "<html>" + rbh.getText("read") + "<br>" + rbh.getText("data_kb"),
        "<html>" + rbh.getText("write") + "<br>" + rbh.getText("data_kb"),
        rbh.getText("percent_busy"),
        rbh.getText("asp"),
        "<html>" + rbh.getText("protection") + "<br>" + rbh.getText("type"),
        "<html>" + rbh.getText("protection") + "<br>" + rbh.getText("status"),
        rbh.getText("compression"),
        "<html>" + rbh.getText("average") + "<br>" + rbh.getText("response_time")
    };
    
    /**
     * Each field pairs a DiskUnitDataSetProducer sort code with an ascending start direction. The
     * same instances go to the base model and come back from overrideSortFieldForColumn, so both
     * places refer to one object per sortable column.
     */
    private SortField idSortField = new GenericSortField(DiskUnitDataSetProducer.SORT_ID, SortField.SORT_ASCENDING);
    private SortField percentUsedSortField = new GenericSortField(DiskUnitDataSetProducer.SORT_PERCENT_USED, SortField.SORT_ASCENDING);
    private SortField percentBusySortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_PERCENT_BUSY, SortField.SORT_ASCENDING);
    private SortField responseTimeSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_RESPONSE_TIME, SortField.SORT_ASCENDING);
    private SortField ioRequestsSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_IO_REQUESTS, SortField.SORT_ASCENDING);
    private SortField requestSizeSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_REQUEST_SIZE, SortField.SORT_ASCENDING);
    private SortField readRequestsSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_READ_REQUESTS, SortField.SORT_ASCENDING);
    private SortField writeRequestsSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_WRITE_REQUESTS, SortField.SORT_ASCENDING);
    private SortField readDataSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_READ_DATA, SortField.SORT_ASCENDING);
    private SortField writeDataSortField  = new GenericSortField(DiskUnitDataSetProducer.SORT_WRITE_DATA, SortField.SORT_ASCENDING);

    public DiskUnitsTableModel()
    {
        super();

        // Registers the ten sortable columns with the base model. A new sortable column needs a
        // field here and a matching case in overrideSortFieldForColumn.
        setSortFields(new SortField[] {idSortField, 
                					   percentUsedSortField, 
                					   percentBusySortField,
                					   responseTimeSortField,
                					   ioRequestsSortField,
                					   requestSizeSortField,
                					   readRequestsSortField,
                					   writeRequestsSortField,
                					   readDataSortField,
                					   writeDataSortField
                					   });

    }

    public SortField getDefaultSortField()
    {
        // Rows start ordered by disk number, which is the value shown in column 0.
        return idSortField;
    }

    public String getColumnName(int column)
    {
        return columnHeadings[column];
    }

    public int getColumnCount()
    {
        return columnHeadings.length;
    }

    public Class getColumnClass(int columnIndex)
    {
        // Column 0 holds the disk number and is declared as Integer rather than as a metric
        // object.
        if (columnIndex == 0)
        {
        	return Integer.class;
        }
        if ((columnIndex < 1) && (columnIndex > 15))
        {
            return String.class;
        }
        return PerformanceMetrics.class;
    }

    public boolean isCellEditable(int row, int col)
    {
        // Every cell is read-only; the table only shows collected metrics.
        return false;
    }

    protected Object getValueForColumn(Object obj, int col)
    {
    	// The base model passes each row object here. Anything other than a DiskUnitMetrics fails
    	// with ClassCastException.
    	DiskUnitMetrics diskUnitMetrics = (DiskUnitMetrics) obj;
    	
        switch (col)
        {
        case 0:
            return diskUnitMetrics.getDiskNumber();
        case 1:
            return diskUnitMetrics.getUnitType();
        case 2:
            return diskUnitMetrics.getUnitSize();
        case 3:
            return diskUnitMetrics.getPercentUsed();
        case 4:
            return diskUnitMetrics.getIORequests();
        case 5:
            return diskUnitMetrics.getAvgRequestSize();
        case 6:
            return diskUnitMetrics.getAvgReadReqPerSecond();
        case 7:
            return diskUnitMetrics.getAvgWriteReqPerSecond();
        case 8:
            return diskUnitMetrics.getAvgDataPerRead();
        case 9:
            return diskUnitMetrics.getAvgDataPerWrite();
        case 10:
            return diskUnitMetrics.getPercentBusy();
        case 11:
            return diskUnitMetrics.getASPNumber();
        case 12:
        	return diskUnitMetrics.getProtectionType();
        case 13: {
        	// Protection status and compression arrive as numeric codes, and static helpers on
        	// DiskUnitMetrics turn them into display text. A missing metric shows as an empty
        	// string rather than null.
        	PerformanceMetrics protectionStatus = diskUnitMetrics.getProtectionStatus();
        	if (protectionStatus == null)
        	{
        		return "";
        	}
        	else
        	{
        		return DiskUnitMetrics.getProtectionStatusDisplayable(protectionStatus.getNumericData());
        	}
        }
        case 14: {
        	PerformanceMetrics compression = diskUnitMetrics.getCompression();
        	if (compression == null)
        	{
        		return "";
        	}
        	else
        	{
        		return DiskUnitMetrics.getCompressionDisplayable(compression.getNumericData());
        	}
        }
        case 15:
            return diskUnitMetrics.getAvgResponseTime();
        default:
            // Indexes past 15 give an empty cell rather than an exception.
            return "";
        }
    }

    protected SortField overrideSortFieldForColumn(int col)
    {
        // Maps a clicked column to its sort field. Columns 1, 2, 11, 12, 13 and 14 have no
        // dedicated field and return null.
        switch (col)
        {
        case 0:
            return idSortField;
        case 3:
            return percentUsedSortField;
        case 4:
        	return ioRequestsSortField;
        case 5:
        	return requestSizeSortField;
        case 6:
        	return readRequestsSortField;
        case 7:
        	return writeRequestsSortField;
        case 8:
        	return readDataSortField;
        case 9:
        	return writeDataSortField;
        case 10:
            return percentBusySortField;
        case 15:
            return responseTimeSortField;
        default:
            return null;
        }
    }
    
    public ColumnDefinition getColumnDefinition(int column)
    {
        // Text columns 1, 12, 13 and 14 use the left renderer, and the numeric columns use the
        // right one. An index outside 0 to 15 gives null.
        switch (column)
        {
            case 0:    return new ColumnDefinition(columnHeadings[column], 70, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 1:    return new ColumnDefinition(columnHeadings[column], 80, true, new PerformanceCenterDetailsTableCellLeftRenderer());
            case 2:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 3:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 4:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 5:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 6:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 7:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 8:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 9:    return new ColumnDefinition(columnHeadings[column], 100, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 10:   return new ColumnDefinition(columnHeadings[column], 70, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 11:   return new ColumnDefinition(columnHeadings[column], 50, true, new PerformanceCenterDetailsTableCellRightRenderer());
            case 12:   return new ColumnDefinition(columnHeadings[column], 120, true, new PerformanceCenterDetailsTableCellLeftRenderer());
            case 13:   return new ColumnDefinition(columnHeadings[column], 120, true, new PerformanceCenterDetailsTableCellLeftRenderer());
            case 14:   return new ColumnDefinition(columnHeadings[column], 120, true, new PerformanceCenterDetailsTableCellLeftRenderer());
            case 15:   return new ColumnDefinition(columnHeadings[column], 140, true, new PerformanceCenterDetailsTableCellRightRenderer());
            default:   return null;
        }
    }
    
    //	Return a "special" display string for "local" numeric data
    public String getClipboardTextAt(int row, int column)
    {
    	// Every branch below either assigns this or returns directly.
    	String retval = null;

    	Object o = getValueAt(row, column);
    	// Metric cells copy their displayable form, so the clipboard gets the formatted text
    	// rather than the raw number.
    	if (o instanceof PerformanceMetrics)
    	{
    		return ((PerformanceMetrics) o).getDisplayableData().toString();
    	}
    	else if (o instanceof Date)
    	{
            // Dates go through the same localized formatting as the shared renderer, so the copied
            // text follows the user's locale.
            retval = localizedRenderer.doFormat((Date)o);
    	}
    	else if (o instanceof String)
    	{
    		// Columns 13 and 14 already hold text from getValueForColumn, so they are copied
    		// unchanged here.
    		retval = (String)o;
    	}
    	else if (o != null)
    		retval = o.toString();
    	else
    		retval = "";

    	return retval;
    }
}
