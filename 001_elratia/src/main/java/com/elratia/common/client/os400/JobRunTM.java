/*
 * Presents the run attributes of one OS/400 job as a read-only two-column Swing table. The first
 * column holds a fixed list of localized labels, and the second reads values from the job each
 * time a cell is drawn. setOs400Job must be called before any value cell is read: it stores the
 * job and fires a full data change so that a bound table repaints. The row count comes from the
 * label array, so it is twelve whether or not a job is set.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobRunTM extends AbstractTableModel
{
	private static final Logger logger = LogManager.getLogger(JobRunTM.class);
	
	/**
	 * Set only through setOs400Job. Every COL_VALUE lookup reads from it directly, so no job
	 * values are cached in this model.
	 */
	private OS400Job os400Job;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(JobRunTM.class.getName());
	private static final String[] headers = { rbh.getText("Attribute"), rbh.getText("Value") };
	/**
	 * Row order here must match the row numbers in the COL_VALUE switch of getValueAt, where row 0
	 * is run priority and row 11 is the system pool ID.
	 */
	private static final String[] run = {
		rbh.getText("Run_priority"),
		rbh.getText("Time_slice_in_milliseconds"),
		rbh.getText("Eligible_for_purge"),
		rbh.getText("Default_wait_time_in_seconds"),
		rbh.getText("Maximum_CPU_time_in_milliseconds"),
		rbh.getText("CPU_time_used"),
		rbh.getText("Maximum_temporary_storage_in_megabytes"),
		rbh.getText("Temporary_storage_used"),
		rbh.getText("Maximum_threads"),
		rbh.getText("Threads"),
		rbh.getText("Function"),
		rbh.getText("System_Pool_ID")
	};
	
	public static final int COL_DESCRIPTION 	= 0;
	public static final int COL_VALUE 			= 1;
	
	/**
	 * Sized from headers, so it holds one entry per column. Both entries are filled in the
	 * constructor with the same width and the same grey-bar left-aligned renderer.
	 */
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headers.length];

	private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
	private TableCellRenderer greyBarLeftRenderer = new GreyBarTableCellRenderer(leftrenderer);

	public JobRunTM()
	{
		columnDefs[COL_DESCRIPTION] = new ColumnDefinition(getColumnName(COL_DESCRIPTION), 160, true, greyBarLeftRenderer);
		columnDefs[COL_VALUE] = new ColumnDefinition(getColumnName(COL_VALUE), 160, true, greyBarLeftRenderer);
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public String getColumnName(int column)
	{
		return headers[column];
	}
	
	public int getRowCount()
	{
		return run.length;
	}

	public int getColumnCount()
	{
		return headers.length;
	}

	/**
	 * Description cells come straight from the label array, and value cells query the job on every
	 * call. Any exception is logged at debug level and rethrown wrapped in a RuntimeException that
	 * names the cell, for example a row past the label array or a read before a job is set.
	 */
	public Object getValueAt(int row, int column)
	{
		try
		{
			String errorText;
			switch(column)
			{
			case COL_DESCRIPTION:
				return run[row];
			case COL_VALUE:
				switch(row)
				{
				
				case 0: return String.valueOf(os400Job.getRunPriority());
				case 1: return String.valueOf(os400Job.getTimeSlice());
				case 2: return os400Job.getEligibleForPurge();
				// A stored -1 is shown as *NOMAX, so a default wait of -1 displays *NOMAX while 30
				// displays 30. The same mapping is applied to CPU time, temporary storage and
				// threads.
				case 3: if(os400Job.getDefaultWaitTime() == -1) return "*NOMAX";
						else return String.valueOf(os400Job.getDefaultWaitTime());
				case 4: if(os400Job.getMaxCPUTime() == -1) return "*NOMAX";
						else return String.valueOf(os400Job.getMaxCPUTime());
				case 5: return String.valueOf(os400Job.getCpuTimeUsed());
				case 6: if(os400Job.getMaxTempStorage() == -1) return "*NOMAX";
						else return String.valueOf(os400Job.getMaxTempStorage());
				case 7: return String.valueOf(os400Job.getTempStorageUsed());
				case 8: if(os400Job.getMaxThreads() == -1) return "*NOMAX";
						else return String.valueOf(os400Job.getMaxThreads());
				case 9: return String.valueOf(os400Job.getThreadCount());
				case 10: return os400Job.getFunctionAsString();
				case 11: return String.valueOf(os400Job.getSystemPoolID());
					
				// Reached for a value row of 12 or more. It logs the error and yields an empty
				// cell instead of throwing.
				default:
					errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized.";
					logger.error(errorText);
					return null;
				}
				
			default:
				errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized.";
				logger.error(errorText);
			}
			return null;
		}
		catch (Exception ex)
		{
			String errorText = "Table Model error. getValueAt (" + row + "/" + column + ")"; 
			logger.debug(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}
	}

	/**
	 * Always throws, which matches isCellEditable returning false for every cell.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		throw new RuntimeException("Table model is not updatable.");
	}

	public ColumnDefinition[] getColumnDef()
	{
		return columnDefs;
	}
	
	/**
	 * Stores the job, then tells listeners that all data changed, so the table re-reads every cell
	 * from the new job.
	 */
	public void setOs400Job(OS400Job os400Job)
	{
		ValidationHelper.checkForNull("OS400Job", os400Job);
		this.os400Job = os400Job;
		fireTableDataChanged();
	}

}
