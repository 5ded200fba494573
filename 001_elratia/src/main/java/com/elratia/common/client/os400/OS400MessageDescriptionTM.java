/*
 * Shows one OS/400 message description as a read-only, two-column attribute/value table for Swing.
 * The constructor builds a column model once from two column definitions. getValueAt then maps
 * each of eight fixed rows to a getter on the held description, with the label in column 0 and the
 * formatted value in column 1. Labels and headings are loaded from the resource bundle when the
 * class loads and are shared by every instance, while the description itself can be replaced
 * through setBusObj.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400MessageDescription;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDescriptionTM extends AbstractTableModel {
	private static final Logger logger = LogManager.getLogger(OS400MessageDescriptionTM.class);
	private TableColumnModel myTCM = null;
	private OS400MessageDescription busObj;
	private ColumnDefinition[] columnDefs = new ColumnDefinition[2];
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400MessageDescriptionTM.class.getName());
	/**
	 * Row order here must match the case numbers in getValueAt (index 2 is severity, and case 2
	 * returns severity), and getRowCount is taken from this array's length.
	 */
	private final static String[] rowNames = { 
			rbh.getText("Message_ID"), 
			rbh.getText("Message_File"), 
			rbh.getText("Message_Severity"), 
			rbh.getText("Log_Problem"), 
			rbh.getText("Alert_Option"), 
			rbh.getText("Message_Creation_Date"), 
			rbh.getText("Message_Creation_Level"), 
			rbh.getText("Default_Reply")
			};

	/**
	 * getColumnCount comes from this array's length, so columnDefs (fixed at two entries) has to
	 * stay the same size as this array.
	 */
	private final static String[] headings = 
		{  rbh.getText("Attribute"),
	       rbh.getText("Value")
		};
	
	
	public final static int COL_NAME = 0;
	public final static int COL_VALUE = 1;
	
	/**
	 * One renderer instance is shared by both columns of every table built from this model.
	 */
	private static final MixedColumnRenderer leftRenderer = new MixedColumnRenderer(2);
	
	public OS400MessageDescriptionTM(OS400MessageDescription busObj) {
		this.busObj = busObj;
		initializeTable();
	}


	
	/**
	 * Builds one TableColumn per heading with model index i, so view order equals model order;
	 * each minimum width is pinned to the 160 preferred width before prepareColumn runs.
	 */
	private void initializeTable() {
		columnDefs[0] = new ColumnDefinition(headings[0], 160, true, leftRenderer);
		columnDefs[1] = new ColumnDefinition(headings[1], 160, true, leftRenderer);
		
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn tc;
		
		// The loop bound comes from headings.length, so it relies on columnDefs having an entry
		// for every heading.
		for(int i = 0; i < getColumnCount(); i++) {
			tc = new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i].getRenderer(), null);
			tc.setHeaderValue(columnDefs[i].getDisplayName());
			columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
			columnDefs[i].prepareColumn(tc);
			tcm.addColumn(tc);
		}
		
         	    myTCM = tcm;		
		
	}
	
	public TableColumnModel getTableColumnModel() {
	    return myTCM;
	}

	
	/**
	 * Every cell is read-only, which matches setValueAt throwing below.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	public String getColumnName(int column) {
		return columnDefs[column].getDisplayName();
	}
	
	public int getRowCount() {
		return rowNames.length;
	}
	
	public int getColumnCount() {
		return headings.length;
	}
	
	public Object getValueAt(int row, int column) {
		switch(column) {
		case COL_NAME:
			return rowNames[row];
		case COL_VALUE:
			// With no description set, every value cell shows the standard No_Data text, while
			// column 0 still shows the labels.
			if(busObj == null)
				return rbh.getStdMsg("No_Data");
			switch(row) {
			  case 0: return busObj.getMessageId();
			  // Joins library and file into one path, so library QSYS and file QCPFMSG gives
			  // "QSYS/QCPFMSG"; a null part shows as the text "null".
			  case 1: return String.valueOf(busObj.getLibraryName() + "/" + busObj.getMessageFileName());
			  case 2: return String.valueOf(busObj.getSeverity());
			  case 3: return Convert.booleanToYesNo(busObj.isLogProblem());
			  case 4: return busObj.getAlertOption();
			  case 5: return busObj.getMessageCreationDate();
			  case 6: return String.valueOf(busObj.getMessageCreationLevel());
			  case 7: return busObj.getDefaultReply();
			// Rows past 7 in the value column are logged at debug level and yield null instead of
			// throwing.
			default:
				String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not recognized.";
				logger.debug(errorText);
				return null;				
			}
		default:
			String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not recognized.";
			logger.debug(errorText);
			return null;
		}
	}
	
	
	public void setValueAt(Object value, int row, int column) {
		throw new RuntimeException("Table model is not updatable.");
	}

	public ColumnDefinition[] getColumnDef() {
		return columnDefs;
		
		
	}
	
    /**
     * Replaces the description without firing any table change event.
     */
    public void setBusObj(OS400MessageDescription busObj) {
       this.busObj = busObj;  
    }
	
	
}
