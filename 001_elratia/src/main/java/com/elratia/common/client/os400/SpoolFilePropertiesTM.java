/*
 * Shows the properties of one spooled file as a read-only, two-column Swing table: a localized
 * property label on the left and its formatted value on the right. Labels and headers are loaded
 * once when the class loads. Values are read on demand from two objects that callers supply
 * through the setters, an OS400SpooledFile and an OS400SpooledFileProxy, so both must be set
 * before any value cell is drawn. Any failure while reading a cell is logged and rethrown as a
 * RuntimeException with a localized message naming the row and column.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.GreyBarTableCellRenderer;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table Model for Spooled File Properties
 */
public class SpoolFilePropertiesTM extends AbstractTableModel {
   private static final Logger logger = LogManager.getLogger(SpoolFilePropertiesTM.class);
   private OS400SpooledFile os400SpooledFile;
   private OS400SpooledFileProxy os400SpooledFileProxy;
   private static ResourceBundleHandler rbh;

   private static final String[] headers;
   /**
    * Row labels in display order: index n here must describe the value that getValueAt returns for
    * row n in COL_VALUE, so a label added, removed or moved here needs the same change in that
    * switch.
    */
   private static final String[] property;

   static {
      // Runs once per class load, so headers and labels keep the locale that was active then;
      // later locale changes do not relabel the table.
      rbh = ResourceBundleHandler.getHandler(SpoolFilePropertiesTM.class.getName());

      headers = new String[] { rbh.getText("property"), rbh.getStdMsg("value_noun") };

      property = new String[] { rbh.getText("accting_code"),
            rbh.getText("align_page"),
            rbh.getText("asp"), rbh.getText("char_per_inch"), rbh.getText("copies_left"),
            rbh.getText("copies"), rbh.getText("date_time_file_opened"),
            rbh.getText("date_file_last_used"), rbh.getText("device_type"),
            rbh.getText("file_available"), rbh.getText("form_feed"), rbh.getText("form_type"),
            rbh.getText("hold_before_written"), rbh.getText("last_page_printed"),
            rbh.getText("lines_per_inch"), rbh.getText("output_priority"),
            rbh.getText("output_queue"), rbh.getText("overflow_line_num"),
            rbh.getText("page_count_est"), rbh.getText("page_range_start"),
            rbh.getText("page_range_end"), rbh.getText("page_size_length"),
            rbh.getText("page_size_width"), rbh.getText("page_size_method"),
            rbh.getText("printer_type"), rbh.getText("print_file"), rbh.getText("print_quality"),
            rbh.getText("pgm_opened_file"), rbh.getText("record_length"),
            rbh.getText("restart_printing"), rbh.getText("save_after_written"),
            rbh.getText("source_drawer"), rbh.getText("status"), rbh.getText("system_created_on"),
            rbh.getText("unit_of_measure"),
            rbh.getText("user_data") };
   }

   ////////////////////////////////////////////////////
   // CONSTANTS
   ////////////////////////////////////////////////////
   public static final int COL_DESCRIPTION = 0;
   public static final int COL_VALUE = 1;

   //////////////////////////////////////////////
   // COLUMN DEFINITIONS
   //////////////////////////////////////////////
   private ColumnDefinition[] columnDefs = new ColumnDefinition[headers.length];
   /**
    * Both columns share this left-aligned renderer, wrapped by the grey-bar renderer.
    */
   private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);
   private TableCellRenderer greyBarLeftRenderer = new GreyBarTableCellRenderer(leftrenderer);
   /**
    * These two are not cell renderers here: getValueAt calls doFormat on them to turn the open
    * timestamp (row 6) and last-used date (row 7) into text.
    */
   private LocalizedRenderer timestampRenderer = new LocalizedRenderer();
   private LocalizedRenderer dateRenderer = new LocalizedRenderer(1);

   /**
    * Both column definitions take their titles from getColumnName and have the same width and
    * renderer; columnDefs is sized from headers, so it has one slot per header.
    */
   public SpoolFilePropertiesTM() {
      super();
      columnDefs[COL_DESCRIPTION] = new ColumnDefinition(getColumnName(COL_DESCRIPTION), 160, true,
            greyBarLeftRenderer);
      columnDefs[COL_VALUE] = new ColumnDefinition(getColumnName(COL_VALUE), 160, true, greyBarLeftRenderer);
   }

   public boolean isCellEditable(int row, int column) {
      return false;
   }

   public String getColumnName(int column) {
      return headers[column];
   }

   public int getRowCount() {
      return property.length;
   }

   public int getColumnCount() {
      return headers.length;
   }

   /**
    * Turns a flag into the localized standard "yes" or "no" text used by the boolean rows.
    */
   private String getYesNo(boolean value) {
      if (value) {
         return rbh.getStdMsg("yes");
      }

      return rbh.getStdMsg("no");
   }

   /**
    * Column 0 indexes the label array directly; column 1 picks a getter by row number, so a row
    * past the last label throws in column 0 but only logs and returns null in column 1.
    */
   public Object getValueAt(int row, int column) {
      /*
       * Basic error handling. If there is an exception, we give them a message with the row and column.
       * Then we log the original exception.
       */
      try {
         switch (column) {
         case COL_DESCRIPTION:
            return property[row];
         case COL_VALUE:
            // Rows 2, 4, 6 and 32 read the proxy; every other row reads the spooled file. If the
            // object a row needs has not been set, the resulting NullPointerException reaches the
            // catch block below.
            switch (row) {
            case 0:
               return String.valueOf(os400SpooledFile.getAccountingCode());
            case 1:
               return getYesNo(os400SpooledFile.isAlignPage());
            case 2:
               return String.valueOf(os400SpooledFileProxy.getAuxiliaryStoragePool());
            case 3:
               return String.valueOf(os400SpooledFile.getCharactersPerInch());
            case 4:
               return String.valueOf(String.valueOf(os400SpooledFileProxy.getCopiesLeftToPrint()));
            case 5:
               return String.valueOf(os400SpooledFile.getTotalCopies());
            case 6:
               return timestampRenderer.doFormat(os400SpooledFileProxy.getDateFileOpened());
            case 7:
               return dateRenderer.doFormat(os400SpooledFile.getDateFileLastUsed());
            case 8:
               return os400SpooledFile.getDeviceType();
            case 9:
               return os400SpooledFile.getFileBecomesAvailableAsString();
            case 10:
               return os400SpooledFile.getFormFeedAsString();
            case 11:
               return os400SpooledFile.getFormType();
            case 12:
               return getYesNo(os400SpooledFile.isHoldBeforeWritten());
            case 13:
               return String.valueOf(os400SpooledFile.getLastPagePrinted());
            case 14:
               return String.valueOf(os400SpooledFile.getLinesPerInch());
            case 15:
               return String.valueOf(os400SpooledFile.getOutputPriority());
            case 16:
               // Joins library and queue with a slash, e.g. library "LIB1" and queue "OUTQ1" give
               // "LIB1/OUTQ1".
               return os400SpooledFile.getOutputQueueLibrary() + "/" + os400SpooledFile.getOutputQueue();
            case 17:
               return String.valueOf(os400SpooledFile.getOverflowLineNumber());
            case 18:
               return getYesNo(os400SpooledFile.isPageCountEstimate());
            case 19:
               return String.valueOf(os400SpooledFile.getPageRangeStartAsString());
            case 20:
               return String.valueOf(os400SpooledFile.getPageRangeEndAsString());
            case 21:
               return String.valueOf(os400SpooledFile.getPageSizeLenth());
            case 22:
               return String.valueOf(os400SpooledFile.getPageSizeWidth());
            case 23:
               return os400SpooledFile.getPageSizeMeasurementMethodAsString();
            case 24:
               return os400SpooledFile.getPrinterDeviceTypeAsString();
            case 25:
               return os400SpooledFile.getPrinterFile();
            case 26:
               return os400SpooledFile.getPrintQualityAsString();
            case 27:
               return os400SpooledFile.getProgramThatOpenedFile();
            case 28:
               return os400SpooledFile.getRecordLengthAsString();
            case 29:
               return os400SpooledFile.getRestartPrintingAsString();
            case 30:
               return getYesNo(os400SpooledFile.isSaveAfterWritten());
            case 31:
               return os400SpooledFile.getSourceDrawerAsString();
            case 32:
               return os400SpooledFileProxy.getStatusAsString();
            case 33:
               return os400SpooledFile.getSystemCreatedOn();
            case 34:
               return os400SpooledFile.getUnitOfMeasureAsString();
            case 35:
               return os400SpooledFile.getUserData();
            // A row with no case is logged at debug level and shows as an empty cell.
            default:
               String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized.";
               logger.debug(errorText);
               return null;
            }
         // An unknown column is logged and then falls through to the null return below.
         default:
            String errorText = "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized.";
            logger.debug(errorText);
         }
         return null;
      } catch (Exception ex) {
         // The original exception is kept in the debug log and as the cause of the rethrown
         // exception.
         logger.debug("Table Model error. getValueAt (" + row + "/" + column + ")", ex);

         // The user-facing text comes from the "table_model_error" message, filled with the row
         // and column numbers.
         String errorText = rbh.getMsg("table_model_error", String.valueOf(row), String.valueOf(column));
         throw new RuntimeException(errorText, ex);
      }
   }

   /**
    * Paired with isCellEditable returning false; any direct write attempt fails.
    */
   public void setValueAt(Object value, int row, int column) {
      throw new RuntimeException("Table model is not updatable.");
   }

   /**
    * Returns the model's own array, so changes a caller makes to its entries affect this model.
    */
   public ColumnDefinition[] getColumnDef() {
      return columnDefs;
   }

   /**
    * Row values read from this object are not cached, so the table shows the new file at its next
    * repaint; no table-change event is fired here.
    */
   public void setOs400SpooledFile(OS400SpooledFile os400SpooledFile) {
      ValidationHelper.checkForNull("OS400SpooledFile", os400SpooledFile);

      this.os400SpooledFile = os400SpooledFile;
   }

   /**
    * Supplies the values for the auxiliary storage pool, copies left, date opened and status rows.
    */
   public void setOs400SpooledFileProxy(OS400SpooledFileProxy os400SpooledFileProxy) {
      ValidationHelper.checkForNull("OS400SpooledFileProxy", os400SpooledFileProxy);
      this.os400SpooledFileProxy = os400SpooledFileProxy;
   }
}
