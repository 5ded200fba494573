/*
 * Read-only table model that turns each OS400Message row into five display columns: message ID,
 * first-level text, type, severity and date. Headings come from the resource bundle, and the
 * constructor fixes a non-movable column definition for each column. getValueForColumn maps one
 * row object to one cell value, and getRow gives callers the typed message for a row. The
 * inherited model is given a block size of 100 and a maximum-entries value of -1.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.SwingConstants;

public class MessageQueueViewerTM extends DataSetTableModel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MessageQueueViewerTM.class.getName());
	
    /**
     * These indexes address both the headings and columnDefs arrays and the switch in
     * getValueForColumn, so the headings order must stay ID, Text, Type, Severity, Date.
     */
    public static final int COL_MESSAGE_ID = 0;
    public static final int COL_TEXT = 1;
    public static final int COL_MESSAGE_TYPE = 2;
    public static final int COL_MESSAGE_SEV = 3;
    public static final int COL_DATE = 4;
    
    private String[] headings = {rbh.getText("Message_ID"),
    		rbh.getText("Text"), rbh.getText("Type"), rbh.getText("Severity"), rbh.getText("DateAndTime")};

    /**
     * Sized from headings, so five entries; the constructor fills each one.
     */
    private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

    private MixedColumnRenderer leftRenderer = new MixedColumnRenderer(SwingConstants.LEFT);
    private MixedColumnRenderer rightRenderer = new MixedColumnRenderer(SwingConstants.RIGHT);
    private LocalizedRenderer dateRenderer = new LocalizedRenderer();
    
    public MessageQueueViewerTM(CachingDataSet ds) {
        super(ds);

        // Widths passed are 0, 100, 0, 300 and 170 for ID, type, severity, text and date.
        columnDefs[COL_MESSAGE_ID]= new ColumnDefinition(headings[COL_MESSAGE_ID],0,true,leftRenderer);
        columnDefs[COL_MESSAGE_ID].setMovable(false);
        columnDefs[COL_MESSAGE_TYPE]= new ColumnDefinition(headings[COL_MESSAGE_TYPE],100,true,leftRenderer);
        columnDefs[COL_MESSAGE_TYPE].setMovable(false);
        columnDefs[COL_MESSAGE_SEV]= new ColumnDefinition(headings[COL_MESSAGE_SEV],0,true,rightRenderer);
        columnDefs[COL_MESSAGE_SEV].setMovable(false);
        columnDefs[COL_TEXT] = new ColumnDefinition(headings[COL_TEXT],300,true,leftRenderer);
        columnDefs[COL_TEXT].setMovable(false);
        columnDefs[COL_DATE] = new ColumnDefinition(headings[COL_DATE],170,true,dateRenderer);
        columnDefs[COL_DATE].setMovable(false);

    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public String getColumnName(int column) {
        return headings[column];
    }

    public int getColumnCount() {
        return headings.length;
    }

    /**
     * Delegates to the inherited getSafely with the expected class and casts the result.
     */
    public OS400Message getRow(int rowIndex) {
        return (OS400Message)getSafely(rowIndex, OS400Message.class);
    }

    /**
     * A null row yields the No_Data message for every column; the earlier cast is harmless because
     * casting null succeeds.
     */
    public Object getValueForColumn(Object obj, int column) {
        OS400Message busObj = (OS400Message) obj;
        
        if (obj == null) {
            return rbh.getMsg("No_Data");
        }
        
        switch (column) {
            case COL_MESSAGE_ID:
            	return busObj.getMessageId();
            case COL_TEXT:
            	// A missing text shows as an empty cell.
            	if ( busObj.getFirstLevelText() == null ) {
            		return "";
            	}
            	return busObj.getFirstLevelText();
            case COL_MESSAGE_TYPE:
            	return busObj.getTypeString();
            case COL_MESSAGE_SEV:
            	// Severity becomes text, for example 40 becomes "40".
            	return Integer.toString(busObj.getSeverity());
            case COL_DATE:
            	// Returned as is for the date renderer on this column.
            	return busObj.getMessageDate();
            default:
            	// Any index outside the five columns shows "-".
            	return "-";
        }
    }

    /**
     * Edits are rejected outright, matching isCellEditable always returning false.
     */
    public void setValueAt(Object value, int row, int col) {
        throw new UnsupportedOperationException("setValueAt");
    }

    public ColumnDefinition getColumnDefinition(int col) {
        return columnDefs[col];
    }

    protected int getDefaultBlockSize() {
        return 100;
    }

    protected int getDefaultMaxEntries() {
        return -1;
    }
}
