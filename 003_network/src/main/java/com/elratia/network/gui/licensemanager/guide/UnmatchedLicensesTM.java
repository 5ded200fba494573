/*
 * Table model for the unmatched-licenses table, one row per ImportLicense. It shows an apply flag,
 * the product name, the license type with a status image, and the license code. In the apply
 * column, an already applied row shows localized text and cannot be edited. Any other row shows a
 * Boolean check box, and editing it writes the choice through setApplyCode. Sort fields exist for
 * the product and status columns, but setSortFields discards any sort request, and closeDataSet
 * does nothing.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.gui.licensemanager.ApplyCellRenderer;
import com.elratia.network.gui.licensemanager.LicenseTypeObject;
import com.elratia.network.gui.licensemanager.LicenseTypeRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnmatchedLicensesTM extends DataSetTableModel implements SortableTableModel
{

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UnmatchedLicensesTM.class.getName());

   private static Logger logger = LogManager.getLogger(UnmatchedLicensesTM.class);

   /**
    * Must equal the number of COL_ constants, which run from 0 to 3.
    */
   private static final int columnCount = 4;


   public UnmatchedLicensesTM()
   {
      super();
   }

   public static final int COL_APPLY = 0;
   public static final int COL_PRODUCT = 1;
   public static final int COL_IMPORT_STATUS = 2;
   public static final int COL_IMPORT_CODE = 3;

   /**
    * Fixed widths of 70, 150, 150 and 600. The apply column uses ApplyCellRenderer, the status and
    * code columns share LicenseTypeRenderer, and an unknown column returns null.
    */
   public ColumnDefinition getColumnDefinition(int column)
   {
      ColumnDefinition colDef = null;

      switch (column)
      {
         case COL_APPLY:
            colDef = new ColumnDefinition(rbh.getText("apply"), 70, true, new ApplyCellRenderer());
            break;

         case COL_PRODUCT:
            colDef = new ColumnDefinition(rbh.getText("product"), 150, true);
            break;

         case COL_IMPORT_STATUS:
            colDef = new ColumnDefinition(rbh.getText("new_license"), 150, true, new LicenseTypeRenderer());
            break;

         case COL_IMPORT_CODE:
            colDef = new ColumnDefinition(rbh.getText("new_code"), 600, true, new LicenseTypeRenderer());
            break;

      }

      return colDef;
   }


   /**
    * Reports Boolean for the apply column even though applied rows put text there, as
    * getValueForColumn shows.
    */
   public Class getColumnClass(int columnIndex)
   {
      switch (columnIndex)
      {
         case COL_APPLY:
            return Boolean.class;

         default:
            return super.getColumnClass(columnIndex);
      }
   }


   public int getColumnCount()
   {
      return columnCount;
   }


   public Object getValueForColumn(Object obj, int col)
   {
      if (obj == null)
      {
         return "";
      }

      ImportLicense importLicense = (ImportLicense)obj;

      switch (col)
      {
         case COL_APPLY:
            // Applied rows show the localized "applied" text instead of the flag, so this column
            // holds a String or a Boolean depending on the row.
            if (importLicense.isApplied() == true)
            {
               return rbh.getText("applied");
            }
            return importLicense.isApplyCode();

         case COL_PRODUCT:
            return importLicense.getProductName();

         case COL_IMPORT_STATUS:
            // The status cell carries both the license type text and an image index for the
            // renderer.
            LicenseTypeObject ilto = new LicenseTypeObject();
            ilto.setValue(importLicense.getLicenseTypeText());

            // Map the license type to its status image.
            switch (importLicense.getLicenseType())
            {
               // Type 0 gets image 1, type 2 gets image 2, and any other type falls to image 0, so
               // type 5 shows image 0.
               case 0:
                  ilto.setImage(1);
                  break;

               case 2:
                  ilto.setImage(2);
                  break;

               default:
                  ilto.setImage(0);
            }

            return ilto;

         case COL_IMPORT_CODE:
            return importLicense.getLicenseCode();


         default:
            return "? Unknown column: " + col;
      }
   }


   /**
    * Returns null after logging a warning when the row cannot be read, so callers must check for
    * null.
    */
   public ImportLicense getImportLicense(int row)
   {
      try
      {
         return (ImportLicense)super.get(row);
      }
      catch (Exception ex)
      {
         logger.warn("Data set exception.", ex);
      }

      return null;
   }


   /**
    * Only the product and status columns return a sort field, each ascending. Any other column
    * returns null.
    */
   public SortField getSortFieldForColumn(int column)
   {
      switch (column)
      {
         case COL_PRODUCT:
            return new GenericSortField(COL_PRODUCT, SortField.SORT_ASCENDING);

         case COL_IMPORT_STATUS:
            return new GenericSortField(COL_IMPORT_STATUS, SortField.SORT_ASCENDING);

         default:
            return null;
      }
   }


   /**
    * Sort requests are logged and dropped, so the rows keep the order of the data set.
    */
   public void setSortFields(SortField[] array)
   {
      logger.warn("Ignoring sort fields.  They are static.");
   }


   /**
    * The rows live in a simple data set, so there is nothing to release when the data set is
    * closed.
    */
   @Override
   public void closeDataSet()
   {
      // This is a simple DataSet, so we don't need to close it.
   }


   public boolean isCellEditable(int row, int col)
   {
      // Call super if not 'Apply'.
      if (col == 0)
      {
         // The literal 0 here is the apply column.
         try
         {
            // Can't edit already applied records.
            ImportLicense ilic = (ImportLicense)super.get(row);
            if (ilic.isApplied() == false)
            {
               return true;
            }
            return false;

         }
         catch (Exception ex)
         {
            logger.error("Failed edit checking row: " + row + ", column: " + col + ".", ex);
         }

         // If the row cannot be read, the error is logged and the apply cell stays editable.
         return true;
      }

      // Columns other than apply use the superclass's editability rule.
      return super.isCellEditable(row, col);
   }


   public void setValueAt(Object value, int row, int column)
   {
      // The literal 0 is the apply column. A non-Boolean value throws inside the try, so it is
      // only logged and the license is left unchanged.
      if (column == 0)
      {
         try
         {
            if (value instanceof Boolean == false)
            {
               throw new RuntimeException("Update value must be a Boolean.");
            }

            ImportLicense ilic = (ImportLicense)super.get(row);
            ilic.setApplyCode((Boolean)value);
         }
         catch (Exception ex)
         {
            logger.error("Failed updating row: " + row + ", column: " + column + ".", ex);
         }

         // Fires even after a failed update, so the cell redraws with whatever value the license
         // still holds.
         fireTableCellUpdated(row, column);
      }
      else
      {
         // Edits to any other column are passed to the superclass.
         super.setValueAt(value, row, column);
      }
   }

}
