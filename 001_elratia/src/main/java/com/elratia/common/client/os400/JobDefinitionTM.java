/*
 * Read-only two-column table model listing the definition attributes of one OS/400 job. Column 0
 * gives the localized label from a fixed array, and column 1 gives the value read from the job
 * object by a getter chosen by row number. setOs400Job must be called before values are read.
 * Failures while reading a cell are logged and rethrown with a localized message.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobDefinitionTM extends AbstractTableModel {

  private static final Logger logger = LogManager.getLogger(JobDefinitionTM.class);

  private OS400Job os400Job;

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(JobDefinitionTM.class.getName());

  /**
   * Its length sets the column count and the size of columnDefs.
   */
  private static final String[] headers = { rbh.getText("Attribute"), rbh.getText("Value") };
  /**
   * The order here must match the row numbers in getValueAt; its 36 entries give the row count, so
   * a new label needs a matching case there.
   */
  private static final String[] definition = { 
      rbh.getText("Job_description"),
      rbh.getText("Job_queue"), 
      rbh.getText("Job_priority_(on_job_queue)"),
      rbh.getText("Output_priority_(on_output_queue)"), 
      rbh.getText("End_severity"),
      rbh.getText("Message_logging_level"), 
      rbh.getText("Message_logging_severity"),
      rbh.getText("Message_logging_text"), 
      rbh.getText("Log_CL_program_commands"),
      rbh.getText("Printer_device"), 
      rbh.getText("Default_output_queue"),
      rbh.getText("Job_date"), 
      rbh.getText("Date_format"),
      rbh.getText("Date_separator"), 
      rbh.getText("Time_separator"),
      rbh.getText("Decimal_format"), 
      rbh.getText("Job_switches"),
      rbh.getText("Inquiry_message_reply"), 
      rbh.getText("Accounting_code"),
      rbh.getText("Print_text"), 
      rbh.getText("DDM_conversation"),
      rbh.getText("Break_message_handling"), 
      rbh.getText("Status_message_handling"),
      rbh.getText("Device_recovery_action"), 
      rbh.getText("Time_slice_end_pool"),
      rbh.getText("Print_key_format"),
      rbh.getText("Sort_sequence"), 
      rbh.getText("Language_identifier"),
      rbh.getText("Country_or_region_identifier"), 
      rbh.getText("Coded_character_set_identifier"),
      rbh.getText("Default_coded_character_set_identifier"),
      rbh.getText("Character_identifier_control"),
      rbh.getText("Job_message_queue_maximum_size"),
      rbh.getText("Job_message_queue_full_action"),
      rbh.getText("Allow_multiple_threads"), 
      rbh.getText("Routing_data") };

  public static final int COL_DESCRIPTION = 0;
  public static final int COL_VALUE = 1;

  /**
   * Per-column widths and renderers, exposed through getColumnDef.
   */
  private ColumnDefinition[] columnDefs = new ColumnDefinition[headers.length];

  private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
  private TableCellRenderer greyBarLeftRenderer = new GreyBarTableCellRenderer(leftrenderer);

  public JobDefinitionTM() {
    // Both columns are 160 wide with the same grey-bar left-aligned renderer; getColumnName is
    // safe here because the static headers array is already built.
    columnDefs[0] = new ColumnDefinition(getColumnName(0), 160, true, greyBarLeftRenderer);

    columnDefs[1] = new ColumnDefinition(getColumnName(1), 160, true, greyBarLeftRenderer);

  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public String getColumnName(int column) {
    return headers[column];
  }

  public int getRowCount() {
    return definition.length;
  }

  public int getColumnCount() {
    return headers.length;
  }

  /**
   * With no job set, any value getter fails on null and ends in the catch below. For row 4, column
   * 1, the end severity is returned through String.valueOf; numeric attributes are converted that
   * way, while the other getters' results pass through as returned.
   */
  public Object getValueAt(int row, int column) {
    try {
      switch (column) {
      case COL_DESCRIPTION:
        // A row outside 0 to 35 throws an index exception, which the catch below wraps.
        return definition[row];
      case COL_VALUE:
        switch (row) {
        case 0:
          return os400Job.getJobDescription();
        case 1:
          return os400Job.getJobQueue();
        case 2:
          return os400Job.getJobQueuePriority();
        case 3:
          return os400Job.getOutputQueuePriority();
        case 4:
          return String.valueOf(os400Job.getEndSeverity());
        case 5:
          return os400Job.getLoggingLevel();
        case 6:
          return String.valueOf(os400Job.getLoggingSeverity());
        case 7:
          return os400Job.getLoggingText();
        case 8:
          return os400Job.getLogCLPrograms();
        case 9:
          return os400Job.getPrinterDeviceName();
        case 10:
          return os400Job.getOutputQueue();
        // A null job date becomes an empty string; nulls from the other getters are passed
        // through.
        case 11: {
          String temp = os400Job.getJobDate();
          if (temp == null)
            temp = "";
          return temp;
        }
        case 12:
          return os400Job.getDateFormat();
        case 13:
          return os400Job.getDateSeparator();
        case 14:
          return os400Job.getTimeSeparator();
        case 15:
          return os400Job.getDecimalFormat();
        case 16:
          return os400Job.getJobSwitches();
        case 17:
          return os400Job.getInquiryMessageReply();
        case 18:
          return os400Job.getAccountingCode();
        case 19:
          return os400Job.getPrintText();
        case 20:
          return os400Job.getDDMConversationHandling();
        case 21:
          return os400Job.getBreakMessageHandling();
        case 22:
          return os400Job.getStatusMessageHandling();
        case 23:
          return os400Job.getDeviceRecoveryAction();
        case 24:
          return os400Job.getTimeSliceEndPool();
        case 25:
          return os400Job.getPrintKeyFormat();
        case 26:
          return os400Job.getSortSequenceTable();
        case 27:
          return os400Job.getLanguageID();
        case 28:
          return os400Job.getCountryID();
        case 29:
          return String.valueOf(os400Job.getCcsid());
        case 30:
          return String.valueOf(os400Job.getDefaultCCSID());
        case 31:
          return os400Job.getCharacterIDControl();
        case 32:
          return String.valueOf(os400Job.getMessageQueueMaxSize());
        case 33:
          return os400Job.getMessageQueueAction();
        case 34:
          // The boolean is shown through Convert.booleanToYesNo rather than as true or false.
          return Convert.booleanToYesNo(os400Job.isAllowMultipleThreads());
        case 35:
          return os400Job.getRoutingData();

        // Reached only for a column 1 row without a case; it logs and returns null instead of
        // throwing.
        default: {
          String errorText = "Table Model error. getValueAt (" + row + "/" + column
              + ") is not a recognized.";
          logger.error(errorText);
          return null;
        }
        }
      // Any column other than 0 or 1 is logged and yields null.
      default: {
        String errorText = "Table Model error. getValueAt (" + row + "/" + column
            + ") is not a recognized.";
        logger.error(errorText);
        return null;
      }
      }
    } catch (Exception ex) {
      logger.error("Table Model error. getValueAt (" + row + "/" + column + ")", ex);
      String errorText = rbh.getMsg("table_model_error", String.valueOf(row), String.valueOf(column));
      throw new RuntimeException(errorText, ex);
    }
  }

  /**
   * Every call throws, consistent with isCellEditable always returning false.
   */
  public void setValueAt(Object value, int row, int column) {
    throw new RuntimeException("Table model is not updatable.");
  }

  public ColumnDefinition[] getColumnDef() {
    return columnDefs;
  }

  /**
   * Null is rejected by checkForNull; fireTableDataChanged then makes the table redraw every row
   * with the new job's values.
   */
  public void setOs400Job(OS400Job os400Job) {
    ValidationHelper.checkForNull("OS400Job", os400Job);
    this.os400Job = os400Job;
    fireTableDataChanged();
  }
}
