/*
 * Table model for choosing systems: one row per system, with a select check box, the hardware key,
 * the system name and the number of license codes. Rows are UnmatchedLicensesSelectTableEntry
 * objects taken from the data set. Only the select column can be edited, and setValueAt writes the
 * choice back into the entry. getSelectedSystemsHM then walks every row and rebuilds a map from
 * hardware key to license map for the checked rows. That map has the same shape the producer's
 * setLicenseData takes, and the column constants also serve as the sort field ids the producer's
 * comparator reads.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnmatchedLicensesSelectTM extends DataSetTableModel implements SortableTableModel
{

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UnmatchedLicensesSelectTM.class.getName());

   private static Logger logger = LogManager.getLogger(UnmatchedLicensesSelectTM.class);

   /**
    * Must equal the number of COL_ constants below, which run from 0 to 3.
    */
   private static final int columnCount = 4;


   public UnmatchedLicensesSelectTM()
   {
      super();
   }

   public static final int COL_SELECT = 0;
   public static final int COL_SERIAL_NUMBER = 1;
   public static final int COL_SYSTEM_NAME = 2;
   public static final int COL_NUMBER_OF_LICENSE_CODE = 3;

   /**
    * Widths come from the preferred width of a text field 10 or 15 characters wide, so they follow
    * the current font. Any column outside 0 to 3 gets null.
    */
   public ColumnDefinition getColumnDefinition(int column)
   {
      ColumnDefinition colDef = null;

      switch (column)
      {
         case COL_SELECT:
            colDef = new ColumnDefinition(rbh.getText("select"), new HSJTextField(10).getPreferredSize().width, true);
            break;

         case COL_SERIAL_NUMBER:
            colDef = new ColumnDefinition(rbh.getText("serial_number"), new HSJTextField(15).getPreferredSize().width,
               true);
            break;

         case COL_SYSTEM_NAME:
            colDef = new ColumnDefinition(rbh.getText("system_name"), new HSJTextField(15).getPreferredSize().width,
               true);
            break;
         case COL_NUMBER_OF_LICENSE_CODE:
            colDef = new ColumnDefinition(rbh.getText("number_of_license_codes"), new HSJTextField(15)
               .getPreferredSize().width, true);
            break;
      }

      return colDef;
   }


   /**
    * Reporting Boolean for the select column lets the table draw and edit it as a check box. Other
    * columns fall back to the superclass.
    */
   public Class getColumnClass(int columnIndex)
   {
      switch (columnIndex)
      {
         case COL_SELECT:
            return Boolean.class;

         default:
            return super.getColumnClass(columnIndex);
      }
   }


   public int getColumnCount()
   {
      return columnCount;
   }


   /**
    * A null row object shows as an empty string in every column. The license count arrives as
    * text, for example "3".
    */
   public Object getValueForColumn(Object obj, int col)
   {
      if (obj == null)
      {
         return "";
      }

      UnmatchedLicensesSelectTableEntry tableEntry = (UnmatchedLicensesSelectTableEntry)obj;

      switch (col)
      {
         case COL_SELECT:
            return tableEntry.isSelected();

         case COL_SERIAL_NUMBER:
            return tableEntry.getHardwareKey();

         case COL_SYSTEM_NAME:
            return tableEntry.getSystemName();

         case COL_NUMBER_OF_LICENSE_CODE:
            return tableEntry.getNumberOfLicenseCodes();

         default:
            return "? Unknown column: " + col;
      }
   }


   /**
    * Only the serial number and system name columns return a sort field, each ascending by
    * default. The select and license count columns return null.
    */
   public SortField getSortFieldForColumn(int column)
   {
      switch (column)
      {
         case COL_SERIAL_NUMBER:
            return new GenericSortField(COL_SERIAL_NUMBER, SortField.SORT_ASCENDING);

         case COL_SYSTEM_NAME:
            return new GenericSortField(COL_SYSTEM_NAME, SortField.SORT_ASCENDING);

         default:
            return null;
      }
   }


   public boolean isCellEditable(int row, int col)
   {
      if (col == COL_SELECT)
      {
         return true;
      }
      return false;
   }


   /**
    * Edits to any column other than select are dropped. The value is cast to Boolean and stored in
    * the row's entry.
    */
   public void setValueAt(Object value, int row, int column)
   {
      if (column == COL_SELECT)
      {
         UnmatchedLicensesSelectTableEntry tableEntry = null;

         // If the row cannot be read, the edit is silently ignored and no update event is fired.
         try
         {
            tableEntry = (UnmatchedLicensesSelectTableEntry)super.get(row);
            tableEntry.setSelected((Boolean)value);

            // Tells listeners the cell changed so the check box redraws with the stored value.
            fireTableCellUpdated(row, column);
         }
         catch (BadDataException e)
         {

         }
         catch (DataSetException e)
         {

         }
      }
   }


   /**
    * Visits every row up to getRowCount. A row that fails to load is logged and skipped. Entries
    * start out selected, so an untouched table returns all of its systems, while clearing every
    * box returns an empty map. If two rows share a hardware key, the later row's map replaces the
    * earlier one.
    */
   public HashMap getSelectedSystemsHM()
   {
      HashMap selectedSystemsHM = new HashMap();

      for (int i = 0; i < getRowCount(); i++)
      {
         try
         {
            UnmatchedLicensesSelectTableEntry entry = (UnmatchedLicensesSelectTableEntry)super.get(i);

            if (entry.isSelected())
            {
               // Stores the entry's own license map object, not a copy.
               selectedSystemsHM.put(entry.getHardwareKey(), entry.getLicenseMap());
            }
         }
         catch (BadDataException ex)
         {
            logger.error("Problem creating the Selected System HashMap", ex);
         }
         catch (DataSetException ex)
         {
            logger.error("Problem creating the Selected System HashMap", ex);
         }
      }

      return selectedSystemsHM;
   }
}
