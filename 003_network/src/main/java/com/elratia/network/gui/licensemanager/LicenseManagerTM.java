/*
 * Serves the license grid as six columns built from LicenseInstance rows. getValueForColumn turns
 * each row into cell values. The system and status columns return SystemNameObject and
 * LicenseTypeObject holders, whose image codes are read by the SystemNameRenderer and
 * LicenseTypeRenderer attached in getColumnDefinition. getSortFieldForColumn maps the first four
 * columns to the field numbers understood by LicenseManagerDSProducer's comparator. setSysDefList
 * supplies the definitions used to name systems that have neither a basic ID nor the "*ALL" key.
 */
package com.elratia.network.gui.licensemanager;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.SystemDefinition;
import com.elratia.network.core.licensemanager.SystemDefinitionList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseManagerTM extends DataSetTableModel implements SortableTableModel {
     static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LicenseManagerTM.class);
     private static Logger logger = LogManager.getLogger(LicenseManagerTM.class);
     /**
      * Product code compared in the system column to decide whether the host name is appended to
      * the system name.
      */
     private static final String NODE_CODE = InstalledProduct.getApplCode(10);
     /**
      * Must equal the number of COL_ constants (0 through 5); getColumnDefinition returns null for
      * any other index.
      */
     private static final int columnCount = 6;
     public static final int COL_SYSTEM = 0;
     public static final int COL_HARDWARE_ID = 1;
     public static final int COL_PRODUCT = 2;
     public static final int COL_CURRENT_STATUS = 3;
     public static final int COL_CURRENT_CODE = 4;
     public static final int COL_RELMOD = 5;
     /**
      * Optional; while null, the system cell for a key that is not "*ALL" and has no basic ID is
      * returned with no value or image set.
      */
     private SystemDefinitionList sysDefList = null;

     public void setSysDefList(SystemDefinitionList sysDefList) {
          this.sysDefList = sysDefList;
     }

     public ColumnDefinition getColumnDefinition(int column) {
          ColumnDefinition colDef = null;

          // Only the system and current-status columns get custom renderers; the others use the
          // table's default.
          switch (column) {

          case COL_SYSTEM:
               colDef = new ColumnDefinition(rbh.getText("node_host"), 200, true, new SystemNameRenderer());
               break;

          case COL_HARDWARE_ID:
               colDef = new ColumnDefinition(rbh.getText("serial_number"), 200, true);
               break;

          case COL_PRODUCT:
               colDef = new ColumnDefinition(rbh.getText("product"), 175, true);
               break;

          case COL_CURRENT_STATUS:
               colDef = new ColumnDefinition(rbh.getText("current_license"), 150, true, new LicenseTypeRenderer());
               break;

          case COL_CURRENT_CODE:
               colDef = new ColumnDefinition(rbh.getText("current_license_code"), 505, true);
               break;

          case COL_RELMOD:
               colDef = new ColumnDefinition(rbh.getText("relmod"), 150, true);
               break;
          }

          return colDef;
     }

     @Override
     public int getColumnCount() {
          return columnCount;
     }

     public Object getValueForColumn(Object licInstObj, int col) {
          OS400ProductLicense clic = null;
          ImportLicense ilic = null;
          // A null row renders as an empty string in every column.
          if (licInstObj == null) {
               return "";
          }

          LicenseInstance licInst = (LicenseInstance) licInstObj;

          switch (col) {
          case COL_SYSTEM:
               SystemNameObject sno = new SystemNameObject();
               // A row with a basic ID gets image 1. Example: system "SYS1" with host "h1" and the
               // node product code shows "SYS1 (h1)"; any other product shows just "SYS1".
               if (licInst.getBasicID() != null) {
                    if (licInst.getProductCode().equals(NODE_CODE)) {
                         sno.setValue(licInst.getSystemName() + " (" + licInst.getHostName() + ")");
                    } else {
                         sno.setValue(licInst.getSystemName());
                    }
                    sno.setImage(1);
               } else if (licInst.getHardwareKey().equals("*ALL")) {
                    sno.setValue("*ALL");
                    sno.setImage(3); // Generic temp
               } else {
                    // CHECK system definitions list
                    if (sysDefList != null) {
                         SystemDefinition sysDef = sysDefList.getSystemDefinition(licInst.getHardwareKey());

                         if (sysDef != null && sysDef.getSystemName().length() > 0) {
                              // Have a sys def with a nice nickname
                              sno.setValue('[' + sysDef.getSystemName() + ']');
                              sno.setImage(2);
                         } else {
                              // No sys def or blank system nickname. Render blank
                              // and undefined icon.
                              sno.setValue("");
                              sno.setImage(4);
                         }
                    }
               }
               return sno;
          case COL_HARDWARE_ID:
               // A null or all-blank ASP group is shown as "*NONE". Example: key "ABC123" with
               // group "GRP1" gives "ABC123-GRP1", and with a blank group gives "ABC123-*NONE".
               if (licInst.getASPGroup() != null && !Equal.isEqual(licInst.getASPGroup(), "          ")) {
                    return licInst.getHardwareKey() + "-" + licInst.getASPGroup();
               } else {
                    return licInst.getHardwareKey() + "-" + "*NONE";
               }
          case COL_PRODUCT:
               return licInst.getProductName();

          case COL_CURRENT_STATUS:
               // Type -1 gets image 0 and no text, which LicenseTypeRenderer draws with its empty
               // icon.
               if (licInst.getCurrentType() == -1) {
                    LicenseTypeObject lto = new LicenseTypeObject();
                    lto.setImage(0);
                    return lto;
               } else {
                    LicenseTypeObject lto = new LicenseTypeObject();
                    lto.setValue(licInst.getCurrentTypeText());
                    // Image codes: types 0, 3 and 4 give 3 (the invalid icon), 1 gives 1, 2 gives
                    // 2, 6 gives 5, and any other type gives 0. A type-0 row whose license code is
                    // blank is relabelled as unlicensed.
                    switch (licInst.getCurrentType()) {
                    case 0:
                         if (getLicenseCode(licInst).trim().length() == 0) {
                              lto.setValue(LicenseInstance.TYPETEXT_UNLICENSED);
                         }
                         lto.setImage(3);
                         break;
                    case 1:
                         lto.setImage(1);
                         break;
                    case 2:
                         lto.setImage(2);
                         break;
                    case 3:
                    case 4:
                         lto.setImage(3);
                         break;
                    case 6:
                         lto.setImage(5);
                         break;
                    default:
                         lto.setImage(0);
                         break;
                    }
                    return lto;
               }

          case COL_CURRENT_CODE:
               return getLicenseCode(licInst);

          case COL_RELMOD:
               return licInst.getRelmod();
          }

          // An unexpected column index yields a diagnostic string instead of an exception.
          return "? Unknown column: " + col;
     }

     /**
      * Prefers the OS/400 product license, then the node license, and otherwise returns an empty
      * string. An exception from the node license is logged and replaced by a row of asterisks so
      * the cell still renders.
      */
     private String getLicenseCode(LicenseInstance licInst) {
          String value = "";
          if (licInst.getOS400ProductLicense() != null) {
               value = licInst.getOS400ProductLicense().getLicenseCode();
          } else if (licInst.getNodeLicense() != null) {
               try {
                    value = licInst.getNodeLicense().getLicenseCode();
               } catch (Exception ex) {
                    logger.warn("Something bad happened.", ex);
                    value = "******************************";
               }
          }
          return value;
     }

     /**
      * Any failure, such as a row out of range or a row that is not a LicenseInstance, is logged
      * and null is returned, so callers must check for null.
      */
     public LicenseInstance getLicenseInstance(int row) {
          try {
               return (LicenseInstance) super.get(row);
          } catch (Exception ex) {
               logger.warn("Error retrieving license for row " + row, ex);
          }
          return null;
     }

     /**
      * The numbers 0 to 3 match the cases of LicenseManagerDSProducer's comparator and always
      * start ascending; the code and release columns return null.
      */
     public SortField getSortFieldForColumn(int column) {
          switch (column) {
          case COL_SYSTEM:
               return new GenericSortField(0, SortField.SORT_ASCENDING);
          case COL_HARDWARE_ID:
               return new GenericSortField(1, SortField.SORT_ASCENDING);
          case COL_PRODUCT:
               return new GenericSortField(2, SortField.SORT_ASCENDING);
          case COL_CURRENT_STATUS:
               return new GenericSortField(3, SortField.SORT_ASCENDING);

          default:
               return null;
          }
     }

     /**
      * Only logs; the sort order always comes from getSortFieldForColumn.
      */
     public void setSortFields(SortField[] array) {
          logger.warn("Ignoring sort fields.  They are static.");
     }

     public void closeDataSet() {
     }
}
