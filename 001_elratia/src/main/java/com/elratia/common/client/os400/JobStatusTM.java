/*
 * Shows the status attributes of one OS/400 job as a read-only two-column Swing table whose set of
 * rows depends on the job's state. Descriptions and values are built together into two parallel
 * lists the first time a row count or cell is requested after a job is set. They are reused until
 * setOs400Job clears them. Extra rows appear only for ending jobs, active jobs waiting on a
 * message, scheduled jobs and batch jobs, so the row count varies per job. Date values are
 * formatted when read, and the system name given to the constructor is shown as the last row.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobStatusTM extends AbstractTableModel
{
	private static final Logger logger = LogManager.getLogger(JobStatusTM.class);
	
	private OS400Job os400Job;
	private String system;
	protected int jobAttributeTab;
	
	/**
	 * Parallel to statusAttributesValues: index i in each list describes and holds the same
	 * attribute, and the two are cleared together in setOs400Job.
	 */
	private ArrayList<String> statusAttributesDescriptions;
	private ArrayList<Comparable> statusAttributesValues;
	
	public static final int COL_DESCRIPTION 	= 0;
	public static final int COL_VALUE 			= 1;
	
	/**
	 * The last row passed to getValueAt, where -1 means no row has been read yet.
	 */
	private int previousRow = -1;

	private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
	private TableCellRenderer greyBarLeftRenderer = new GreyBarTableCellRenderer(leftrenderer);
	private LocalizedRenderer dateRenderer = new LocalizedRenderer();

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(JobStatusTM.class.getName());
	private static final String[] headers = { rbh.getText("Attribute"), rbh.getText("Value") };
	private ColumnDefinition[] columnDefs = new ColumnDefinition[headers.length];


	public JobStatusTM(String system)
	{
		this.system = system;
		columnDefs[COL_DESCRIPTION] = new ColumnDefinition(getColumnName(COL_DESCRIPTION), 160, true, greyBarLeftRenderer);
		columnDefs[COL_VALUE] = new ColumnDefinition(getColumnName(COL_VALUE), 160, true, greyBarLeftRenderer);
	}
	
	public boolean isCellEditable(int row, int column)
	{
		// no cell is directly editable
		return false;
	}

	public String getColumnName(int column)
	{
		return headers[column];
	}
	
	/**
	 * Returns zero while no job is set. Otherwise it returns the size of the description list,
	 * building the list first if it is absent.
	 */
	public int getRowCount()
	{
		return getStatusAttributes(os400Job);
	}

	public int getColumnCount()
	{
		return headers.length;
	}
	
	/**
	 * Builds the value and description lists for the job when they are absent and returns the
	 * number of rows.
	 */
	private int getStatusAttributes(OS400Job job)
	{
		// With no job, the lists stay null, so the table shows no rows and any cells read show
		// placeholders.
		if(job == null)
		{
			return 0;
		}
		// the attribute lists are built once and then reused
		if(!this.os400Job.equals(job) || statusAttributesDescriptions == null)
		{
			// Values are appended first, then descriptions, under the same conditions and in the
			// same order. Changing a condition or the order on one side only would misalign every
			// later row.
			statusAttributesDescriptions = new ArrayList<String>();
			statusAttributesValues = new ArrayList<Comparable>();
			
			// values
			
			// job status is required in order to determine whether the jobs being viewed is active.
			String jobStatus = job.getJobStatus();
			
			statusAttributesValues.add(jobStatus);
			String activeJobStatus = job.getActiveJobStatus();
			statusAttributesValues.add(activeJobStatus);
			// An active status of END or EOJ adds an ending-status row right after the two status
			// rows. An active job in MSGW instead gets a message reply row in that position.
			if(activeJobStatus.equalsIgnoreCase("END") || activeJobStatus.equalsIgnoreCase("EOJ"))
			{
				statusAttributesValues.add(job.getActiveJobStatusForJobsEnding());
			}
			if(jobStatus.equalsIgnoreCase("*ACTIVE") && (activeJobStatus.equalsIgnoreCase("MSGW")))
			{
				statusAttributesValues.add(job.getMessageReplyAsString());
			}
			statusAttributesValues.add(job.getJobUser());
			statusAttributesValues.add(job.getJobUserIdentity());
			statusAttributesValues.add(job.getJobUserIdentitySettingAsString());
			statusAttributesValues.add(job.getDateEnteredSystem());
			// Scheduled jobs (status SCD) get a scheduled date placed between the entered date and
			// the started date.
			if(jobStatus.equalsIgnoreCase("SCD"))
			{
				statusAttributesValues.add(job.getDateScheduled());
			}
			statusAttributesValues.add(job.getDateActive());
			statusAttributesValues.add(job.getSubsystemName());
			String jobType = job.getJobTypeAsString();
			// Batch jobs get three submitted-by rows before the job type, so they show three more
			// rows than a non-batch job with the same status.
			if(jobType.equalsIgnoreCase("BATCH"))
			{
				statusAttributesValues.add(job.getSubmittedByJobName());
				statusAttributesValues.add(job.getSubmittedByUser());
				statusAttributesValues.add(job.getSubmittedByJobNumber());
			}
			statusAttributesValues.add(jobType);
			statusAttributesValues.add(job.getSpecialEnvironment());
			// The return code is stored as text, while dates stay Date objects so that getValueAt
			// can format them.
			statusAttributesValues.add(String.valueOf(job.getProgramReturnCode()));
			statusAttributesValues.add(Convert.booleanToYesNo(job.isControlledEndRequest()));
			statusAttributesValues.add(system);
			
			// desc
			statusAttributesDescriptions.add(rbh.getText("Status_of_job"));
			statusAttributesDescriptions.add(rbh.getText("Status_of_active_job"));
			if(activeJobStatus.equalsIgnoreCase("END") || activeJobStatus.equalsIgnoreCase("EOJ"))
			{
				statusAttributesDescriptions.add(rbh.getText("Status_for_jobs_ending"));
			}
			if(jobStatus.equalsIgnoreCase("*ACTIVE") && (activeJobStatus.equalsIgnoreCase("MSGW")))
			{
				statusAttributesDescriptions.add(rbh.getText("Message_Reply"));
			}
			statusAttributesDescriptions.add(rbh.getText("Current_user_profile"));
			statusAttributesDescriptions.add(rbh.getText("Job_user_identity"));
			statusAttributesDescriptions.add(rbh.getText("Set_by"));
			statusAttributesDescriptions.add(rbh.getText("Entered_system_Date/Time"));
			if(jobStatus.equalsIgnoreCase("SCD"))
			{
				statusAttributesDescriptions.add(rbh.getText("Scheduled_Date/Time"));
			}
			statusAttributesDescriptions.add(rbh.getText("Started_Date/Time"));
			
			statusAttributesDescriptions.add(rbh.getText("Subsystem"));
			if(jobType.equalsIgnoreCase("BATCH"))
			{
				statusAttributesDescriptions.add(rbh.getText("Submitted_by_job"));
				statusAttributesDescriptions.add(rbh.getText("Submitted_by_user"));
				statusAttributesDescriptions.add(rbh.getText("Submitted_by_number"));
			}
			statusAttributesDescriptions.add(rbh.getText("Type_of_job"));
			statusAttributesDescriptions.add(rbh.getText("Special_environment"));
			statusAttributesDescriptions.add(rbh.getText("Program_return_code"));
			statusAttributesDescriptions.add(rbh.getText("Controlled_end_requested"));
			statusAttributesDescriptions.add(rbh.getText("System"));
		}
		return statusAttributesDescriptions.size();
	}

	public Object getValueAt(int row, int column)
	{
		try
		{
			// The builder runs only when a different row is requested. Because it is always passed
			// the current job, it rebuilds only after setOs400Job has cleared the lists.
			if(row != previousRow)
			{
				getStatusAttributes(os400Job);
			}
			previousRow = row;

			String errorText;
			switch(column)
			{
			case COL_DESCRIPTION:
				// Null lists here mean no job is set, so placeholder text is shown instead of
				// indexing an empty list.
				if(statusAttributesDescriptions == null)
				{
					return rbh.getText("Loading");					
				}
				return statusAttributesDescriptions.get(row);
			case COL_VALUE:
				if(statusAttributesValues == null)
				{
					return "";
				}
				Object o = statusAttributesValues.get(row);
				// Dates are turned into display text through the localized renderer, and every
				// other value is returned unchanged.
				if(o instanceof Date)
				{
					return dateRenderer.doFormat((Date)o);
				}
				return o;
			default:
				errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized.";
				logger.error(errorText);
			}
			return null;
		}
		catch (Exception ex)
		{
			// A row beyond the built lists ends up here, where it is logged at error level and
			// rethrown wrapped.
			String errorText = "Table Model error. getValueAt (" + row + "/" + column + ")"; 
			logger.error(errorText, ex);
			throw new RuntimeException(errorText, ex);
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		// this table cannot be updated
		throw new RuntimeException("Table model is not updatable.");
	}

	/**
	 * The column must be COL_DESCRIPTION or COL_VALUE, because the array has only two entries.
	 */
	public ColumnDefinition getColumnDefinition(int column)
	{
		return columnDefs[column];
	}

	public void setOs400Job(OS400Job os400Job)
	{
		ValidationHelper.checkForNull("OS400Job", os400Job);
		this.os400Job = os400Job;
		// force the attribute lists to be rebuilt for the new job
		statusAttributesDescriptions = null;
		statusAttributesValues = null;
		fireTableDataChanged();
	}

}
