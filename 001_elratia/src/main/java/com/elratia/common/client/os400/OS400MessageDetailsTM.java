/*
 * Table model that shows one message's details as attribute/value pairs in two read-only columns.
 * The constructor builds a fixed two-column TableColumnModel that callers fetch with
 * getTableColumnModel, while the display mode decides how many of the fixed attribute rows are
 * exposed. Cell values are read from the current message object on each getValueAt call, so
 * setBusObj, setDisplayMode and setJobInfo take effect on the next read. Rows 6 to 12 yield real
 * values only for ConsoleMessage instances; other message types show a localized unknown text
 * there.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.console.ConsoleMessage;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDetailsTM extends AbstractTableModel {
   private static final Logger logger = LogManager.getLogger(OS400MessageDetailsTM.class);
   /**
    * Built once by initializeTable from the constructor, so it is not null once the model exists.
    */
   private TableColumnModel myTCM = null;

   /**
    * Display modes recognized by getRowCount; any other value gives an empty table.
    */
   public static final int CONSOLE = 0;
   public static final int MSGQ = 1;
   public static final int JOBLOG = 2;
   public static final int HISTORYLOG = 4;

   private IMessage busObj;
   private int displayMode;

   /**
    * When set through setJobInfo, its qualified name replaces the one built from the message's
    * sending-job fields in row 0.
    */
   private OS400JobDescriptor jobDescriptor;
   private ColumnDefinition columnDefs[] = new ColumnDefinition[2];
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400MessageDetailsTM.class.getName());
   /**
    * Labels for the attribute column, indexed by row; their order must match the row cases in
    * getValueAt, and all 13 entries are shown only in CONSOLE mode.
    */
   private static final String rowNames[] = {rbh.getText("Job"), rbh.getText("Message_ID"), rbh.getText("Message_Severity"), rbh.getText("Node_Date_Sent"), rbh
         .getText("Message_Type"), rbh.getText("Message_Queue"), rbh.getText("Message_Status"), rbh.getText("Assigned_to_Group"), rbh.getText("Reply_Value"), rbh
               .getText("Reply_Job"), rbh.getText("Reply_Message_Set_Number"), rbh.getText("Reply_System"), rbh.getText("Node_Reply_Date") };
   /**
    * Indexed by COL_NAME and COL_VALUE; its length is the column count, which must not exceed the
    * two slots of columnDefs.
    */
   private static final String headings[] = { rbh.getText("Attribute"), rbh.getText("Value") };

   public static final int COL_NAME = 0;
   public static final int COL_VALUE = 1;

   // Renderers
   private static final MixedColumnRenderer leftRenderer = new MixedColumnRenderer(SwingConstants.LEFT);
   /**
    * Formats both date rows; getValueAt turns its timezone display off before each use.
    */
   private LocalizedRenderer dateRenderer = new LocalizedRenderer();

   public OS400MessageDetailsTM(IMessage busObj, int displayMode) {
      this.busObj = busObj;
      this.displayMode = displayMode;

      initializeTable();
   }

   private void initializeTable() {
      // Both columns share the same left-aligned renderer and a preferred width of 160.
      columnDefs[COL_NAME] = new ColumnDefinition(headings[COL_NAME], 160, true, OS400MessageDetailsTM.leftRenderer);
      columnDefs[COL_VALUE] = new ColumnDefinition(headings[COL_VALUE], 160, true, OS400MessageDetailsTM.leftRenderer);

      DefaultTableColumnModel tcm = new DefaultTableColumnModel();

      // Each TableColumn gets model index i, tying view column i to getValueAt column i.
      for (int i = 0; i < getColumnCount(); i++) {
         TableColumn tc = new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i].getRenderer(), null);
         tc.setHeaderValue(columnDefs[i].getDisplayName());
         // The minimum width is set to the preferred width before prepareColumn applies the
         // definition to the column.
         columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
         columnDefs[i].prepareColumn(tc);
         tcm.addColumn(tc);
      }

      myTCM = tcm;
   }

   public TableColumnModel getTableColumnModel() {
      return myTCM;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }

   @Override
   public String getColumnName(int column) {
      return columnDefs[column].getDisplayName();
   }

   @Override
   public int getRowCount() {
      // Exposes a prefix of rowNames: CONSOLE shows all 13, MSGQ rows 0 to 5, and JOBLOG and
      // HISTORYLOG rows 0 to 4, which leaves out the message queue row.
      switch (displayMode) {
         case CONSOLE:
            return 13;
         case MSGQ:
            return 6;
         case JOBLOG:
         case HISTORYLOG:
            return 5;
         default:
            // An unrecognized mode, such as 3, is only logged at debug level and yields zero rows.
            String errorText = "Table Model error in getRowCount()..." + displayMode + " is not a recognized display mode.";
            logger.debug(errorText);
            return 0;
      }
   }

   @Override
   public int getColumnCount() {
      return headings.length;
   }

   @Override
   public Object getValueAt(int row, int column) {
      dateRenderer.setShowTimezone(false);

      switch (column) {
         case COL_NAME:
            return rowNames[row];
         case COL_VALUE:

            // With no message set, every value cell shows the standard no-data message while the
            // name column still shows its labels.
            if (busObj == null) { return rbh.getStdMsg("No_Data"); }

            switch (row) {
               case 0: // "Job" or Sending Job
                  // Without a job descriptor the name is built from the sending job number, user
                  // and name; if createQualifiedJobName rejects them with
                  // IllegalArgumentException, the cell shows the localized unknown text.
                  if (jobDescriptor == null) {
                     try {
                        return OS400JobDescriptor.createQualifiedJobName(busObj.getSendingJobNumber(), busObj.getSendingUser(), busObj.getSendingJobName());
                     } catch (IllegalArgumentException ex) {
                        return rbh.getText("unknown");
                     }
                  }

                  return jobDescriptor.getQualifiedName();

               case 1: // "Message ID"
                  return busObj.getMessageId();
               case 2: // "Message Severity"
                  return String.valueOf(busObj.getSeverity());
               case 3: // "Node Date Sent"
                  return dateRenderer.doFormat(busObj.getMessageDate());
               case 4: // "Message Type"
                  return busObj.getTypeString();
               case 5: // "Message Queue"
                  // Only the library is trimmed before joining, so library "MYLIB  " and queue
                  // "MYQ" give "MYLIB/MYQ".
                  return busObj.getMessageQueueLibrary().trim() + "/" + busObj.getMessageQueue();

               // The following items apply only to ConsoleMessages.
               // They are only shown in CONSOLE display mode.
               // Note: The order of items in this block must match the order of rowNames.

               case 6: // "Message Status"
                  // Rows 6 to 12 cast to ConsoleMessage only after an instanceof check, so a
                  // non-console message never causes a ClassCastException here.
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     return consoleMessage.getMessageStatus();

                  } else {
                     return rbh.getText("unknown");
                  }

               case 7: // "Assigned To Group"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     return consoleMessage.getAssignedMessageGroup();

                  } else {
                     return rbh.getText("unknown");
                  }

               case 8: // "Reply Value"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     return consoleMessage.getReplyValue();

                  } else {
                     return rbh.getText("unknown");
                  }
               case 9: // "Reply Job"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     // All three reply parts must be non-null to build the qualified job name;
                     // otherwise null leaves the cell blank.
                     if (consoleMessage.getReplyJobNumber() != null && consoleMessage.getReplyUserName() != null && consoleMessage.getReplyJobName() != null) {
                        return OS400JobDescriptor.createQualifiedJobName(consoleMessage.getReplyJobNumber(), consoleMessage.getReplyUserName(), consoleMessage
                              .getReplyJobName());
                     } else {
                        return null;
                     }

                  } else {
                     return rbh.getText("unknown");
                  }
               case 10: // "Reply Message Set Number"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     // Only positive set numbers are shown: 0 or below gives null, while 7 gives
                     // "7".
                     if (consoleMessage.getReplyMessageSetNumber() > 0) {
                        return String.valueOf(consoleMessage.getReplyMessageSetNumber());
                     } else {
                        return null;
                     }

                  } else {
                     return rbh.getText("unknown");
                  }
               case 11: // "Reply System"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     return consoleMessage.getReplySystem();

                  } else {
                     return rbh.getText("unknown");
                  }
               case 12: // "Node Reply Date"
                  if (busObj instanceof ConsoleMessage) {
                     ConsoleMessage consoleMessage = (ConsoleMessage) busObj;
                     return dateRenderer.doFormat(consoleMessage.getReplyDate());

                  } else {
                     return rbh.getText("unknown");
                  }

               // Row indices past 12 are logged at debug level and return null.
               default: {
                  String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not recognized.";
                  logger.debug(errorText);
                  return null;
               }
            }
         // Any column index other than 0 or 1 is handled the same way.
         default: {
            String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not recognized.";
            logger.debug(errorText);
            return null;
         }
      }
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      // Always throws; isCellEditable returns false for every cell, so a JTable view does not
      // start user edits that would reach this.
      throw new RuntimeException("Table model is not updatable.");
   }

   public ColumnDefinition[] getColumnDef() {
      // Returns the internal array itself, so changes made by the caller affect this model's
      // column definitions.
      return (columnDefs);
   }

   public int getDisplayMode() {
      return displayMode;
   }

   /**
    * Only replaces the reference; cells re-read it on their next getValueAt call.
    */
   public void setBusObj(IMessage busObj) {
      this.busObj = busObj;
   }

   /**
    * Changes the row count that getRowCount reports on its next call.
    */
   public void setDisplayMode(int displayMode) {
      this.displayMode = displayMode;
   }

   public void setJobInfo(OS400JobDescriptor jobDescriptor) {
      this.jobDescriptor = jobDescriptor;
   }

}
