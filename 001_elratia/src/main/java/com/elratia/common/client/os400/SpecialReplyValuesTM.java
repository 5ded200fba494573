/*
 * Read-only Swing table model over a two-column String array that pairs special reply values with
 * their replacement values. The constructor stores the array and builds a matching
 * TableColumnModel, with both columns 286 pixels wide and left-aligned; callers get it from
 * getTableColumnModel. Cells are read straight from data[row][column].
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpecialReplyValuesTM extends AbstractTableModel {

   private static Logger logger = LogManager.getLogger(SpecialReplyValuesTM.class);
   private TableColumnModel myTCM = null;

   /**
    * Built from the static rbh. Its length of 2 sets the column count and the size of columnDefs.
    */
   private String headings[] =
   { rbh.getText("special_reply_value"), rbh.getText("replacement_reply_value") };

   /** Special Reply Value. */
   public static final int COL_NAME = 0;
   /** Replacement reply value. */
   public static final int COL_VALUE = 1;

   private ColumnDefinition columnDefs[] = new ColumnDefinition[headings.length];
   private MixedColumnRenderer leftrenderer = new MixedColumnRenderer(SwingConstants.LEFT);

   String data[][] = null;
   
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpecialReplyValuesTM.class.getName());
   
   /**
    * A failure in initializeTable is only logged at debug, which leaves getTableColumnModel
    * returning null.
    */
   public SpecialReplyValuesTM(String data[][]) {
      super();

      try {
         this.data = data;
         
         initializeTable();
      }
      catch (Exception ex) {
         String errorText = "Special Reply Values Table Model error.";
         logger.debug(errorText, ex);
      }
   }

   private void initializeTable() throws ResourceUnavailableException {
      columnDefs[COL_NAME] = new ColumnDefinition(headings[COL_NAME], 286, true, leftrenderer);
      columnDefs[COL_VALUE] = new ColumnDefinition(headings[COL_VALUE], 286, true, leftrenderer);

      TableColumnModel tcm = new DefaultTableColumnModel();
      for (int i = 0; i < getColumnCount(); i++) {
         TableColumn tc =
               new TableColumn(i, columnDefs[i].getPreferredWidth(), columnDefs[i].getRenderer(), null);
         tc.setHeaderValue(columnDefs[i].getDisplayName());
         // The definition's minimum width is set to its preferred 286 before prepareColumn is
         // called on the new column.
         columnDefs[i].setMinWidth(columnDefs[i].getPreferredWidth());
         columnDefs[i].prepareColumn(tc);
         tcm.addColumn(tc);
      }

      myTCM = tcm;
   }

   public TableColumnModel getTableColumnModel() {
      return myTCM;
   }

   public boolean isCellEditable(int row, int column) {
      return false;
   }

   public String getColumnName(int column) {
      return headings[column];
   }

   public int getRowCount() {
      // The row count is the length of the outer array, so each inner array is one row whose
      // elements 0 and 1 are the two cells.
      return data.length;
   }

   public int getColumnCount() {
      return headings.length;
   }

   /**
    * Columns 0 and 1 return the stored string, and any other column is logged and yields null. An
    * exception such as a row past the end of the array is rethrown as a RuntimeException with a
    * localized message.
    */
   public Object getValueAt(int row, int column) {
      try {
         switch (column) {
         case COL_NAME:
         case COL_VALUE:
               return data[row][column];
         default:
            String errorText =
               "Table Model error. getValueAt (" + row + "/" + column + ") is not a recognized column.";
            logger.debug(errorText);
            break;
         }
      } catch (Exception ex) {
         String errorText = rbh.getStdMsg("table_model_error", "getValueAt", String.valueOf(row), String.valueOf(column));
         logger.debug(errorText, ex);
         throw new RuntimeException(errorText, ex);
      }

      return null;
   }

   /**
    * Always throws, consistent with isCellEditable returning false for every cell.
    */
   public void setValueAt(Object value, int row, int column) {
      throw new RuntimeException("The table model is not updatable.");
   }

   public ColumnDefinition[] getColumnDef() {
      return columnDefs;
   }

}
