/*
 * Table model that shows one ImportLicense per row in six columns: apply flag, host, node,
 * hardware key with group suffix, new license type and current license type. Column titles come
 * from a resource bundle. getValueForColumn turns a license into the value for each column, and
 * the two status columns get a LicenseTypeObject holding text and an image index for
 * LicenseTypeRenderer. Edits are allowed only in the apply column and, under conditions, the host
 * column of rows not yet applied. setValueAt writes edits straight into the ImportLicense and
 * fires a cell update. getSortFieldForColumn builds sort fields from the COL_ constants, which
 * NodeLicensesDSProducer's comparator switches on, and sort fields passed in through setSortFields
 * are ignored.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.gui.licensemanager.ApplyCellRenderer;
import com.elratia.network.gui.licensemanager.LicenseTypeObject;
import com.elratia.network.gui.licensemanager.LicenseTypeRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table model for the table that will display node licenses.
 */
public class NodeLicensesTM extends DataSetTableModel implements SortableTableModel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeLicensesTM.class.getName());
	private static Logger logger = LogManager.getLogger(NodeLicensesTM.class);

	/**
	 * Must equal the number of COL_ constants and of the cases handled in getColumnDefinition and
	 * getValueForColumn, which cover indexes 0 to 5.
	 */
	private final static int columnCount = 6;
	//
	// COLUMN INDEXES - make sure to keep these consistent with the code
	//
	// Defines 'apply' column
	public static final int COL_APPLY = 0;
	/**
	 * These values also serve as the field indexes in GenericSortField that
	 * NodeLicensesDSProducer's comparator switches on, so changing one affects both the display
	 * and sorting.
	 */
	public static final int COL_HOST = 1;
	public static final int COL_NODE = 2;
	public static final int COL_HARDWARE_KEY = 3;
	public static final int COL_IMPORT_STATUS = 4;
	public static final int COL_CURRENT_STATUS = 5;

	public NodeLicensesTM() {
		super();
	}

	public ColumnDefinition getColumnDefinition(int column) {
		ColumnDefinition colDef = null;

		// A column outside 0 to 5 gets no case and returns a null definition.
		switch(column){
		case 0:
			colDef = new ColumnDefinition(rbh.getText("apply"), 70, true, new ApplyCellRenderer());
			break;
		case 1:
			colDef = new ColumnDefinition(rbh.getText("host"), 120, true, new NodeHostRenderer());
			break;
		case 2:
			colDef = new ColumnDefinition(rbh.getText("node"), 120, true);
			break;
		case 3:
			colDef = new ColumnDefinition(rbh.getText("serial_number"), 200, true);
			break;
		case 4:
			colDef = new ColumnDefinition(rbh.getText("new_license"), 150, true, new LicenseTypeRenderer());
			break;
		case 5:
			colDef = new ColumnDefinition(rbh.getText("current_license"), 150, true, new LicenseTypeRenderer());
			break;
		}
		return colDef;
	}

	@Override
	public Class getColumnClass(int columnIndex) {

		// Only the apply and host columns declare a class here; all other columns take the
		// superclass answer.
		switch(columnIndex) {
    		case 0:
    			return Boolean.class;
    		case 1:
    			return String.class;
    	}

    	return super.getColumnClass(columnIndex);
    }

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueForColumn(Object obj, int col) {

		// A null row object shows as an empty string in every column.
		if (obj == null) {
			return "";
		} else {
			ImportLicense importLicense = (ImportLicense)obj;
			LicenseInstance licInst = importLicense.getLicenseInstance();

			switch(col){
				case 0:
					// Applied rows show the "applied" text instead of a Boolean; isCellEditable
					// refuses edits on those rows in every column.
					if (importLicense.isApplied()){
						return rbh.getText("applied");
					}
					// ApplyCode is a Boolean
					return importLicense.isApplyCode();
				case 1:
					return importLicense.getHostName();
				case 2:
					if (licInst != null){
						return licInst.getSystemName();
					}else{
						return "";
					}
				case 3:
					// A blank (10 spaces) ASP group is shown as *NONE
					if ((licInst == null) || (licInst.getASPGroup() == null) ||
						(Equal.isEqual(licInst.getASPGroup(), "          "))){
						// The group suffix is "-*NONE" when there is no license instance, no
						// group, or a group equal to the blank string; otherwise the group is
						// appended with no separator, so key "ABC" and group "G1" give "ABCG1".
						return importLicense.getHardwareKey() + "-*NONE";
					}

					return importLicense.getHardwareKey() + licInst.getASPGroup();

				case 4:
					LicenseTypeObject ilto = new LicenseTypeObject();
					ilto.setValue(importLicense.getLicenseTypeText());
					// The image index follows the import license type: 0 gives 1, 2 gives 2, 3
					// gives 5, and any other type gives 0.
					switch(importLicense.getLicenseType()) {
					case 0:
						ilto.setImage(1);
						break;
					case 2:
						ilto.setImage(2);
						break;
					case 3:
						ilto.setImage(5);
						break;
					default:
						ilto.setImage(0);
					}
					return ilto;
				case 5:
					LicenseTypeObject lto = new LicenseTypeObject();
					// With no license instance, the object keeps no text and gets image 0. With an
					// instance but no NodeLicense, it shows the current type text with image 4.
					if (licInst != null) {
						NodeLicense nodeLic = licInst.getNodeLicense();
						lto.setValue(licInst.getCurrentTypeText());
						if (nodeLic != null) {
							// Types -1, 1, 2 and 6 map to images 0, 1, 2 and 5; any other type
							// gets image 3.
							switch(nodeLic.getLicenseType()) {
								case -1:
									lto.setImage(0);
									break;
								case 1:
									lto.setImage(1);
									break;
								case 2:
									lto.setImage(2);
									break;
								case 6:
									lto.setImage(5);
									break;
								default:
									String lcode = nodeLic.getLicenseCode();

									// Trimming means a code made only of spaces counts as blank,
									// which replaces the text with the unlicensed label.
									if (lcode.trim().length() == 0) {
										lto.setValue(LicenseInstance.TYPETEXT_UNLICENSED);
									}
									lto.setImage(3);
							}
							return lto;
						} else {
							lto.setImage(4);
							return lto;
						}
					} else {
						lto.setImage(0);
					}
					return lto;
				default:
					// An unknown column shows a visible marker text instead of throwing.
					return "? Unknown column: " + col;
			}
		}
	}

	/**
	 * Returns the {@link ImportLicense} stored in the table at
	 * the supplied position.
	 *
	 * @param row The row of the license to return.
	 * @return The found license, or null if an error occurs.
	 */
	public ImportLicense getImportLicense(int row){
		// Any exception from the data set is logged and null is returned, so callers must check
		// for null.
		try{
			return (ImportLicense)super.get(row);
		}catch(Exception ex){
			logger.warn("Data set exception.", ex);
		}

		return null;
	}


	/**
	 * Column 0 and any index outside 1 to 5 both return null.
	 */
	public SortField getSortFieldForColumn(int column) {

		switch(column) {
			case 1:
				return new GenericSortField(COL_HOST, SortField.SORT_ASCENDING);
			case 2:
				return new GenericSortField(COL_NODE, SortField.SORT_ASCENDING);
			case 3:
				return new GenericSortField(COL_HARDWARE_KEY, SortField.SORT_ASCENDING);
			case 4:
				return new GenericSortField(COL_IMPORT_STATUS, SortField.SORT_ASCENDING);
			case 5:
				return new GenericSortField(COL_CURRENT_STATUS, SortField.SORT_ASCENDING);
		}
		// There is no sort for column 0.  Thus getting here just means we have an invalid sort column.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.client.components.table.SortableTableModel#setSortFields(com.elratia.common.core.filter.SortField[])
	 */
	@Override
	public void setSortFields(SortField[] array) {
		// Incoming sort fields are discarded and only logged; the sort fields for each column are
		// the fixed ones built by getSortFieldForColumn.
		logger.warn("Ignoring sort fields.  They are static.");
 	}


	@Override
	public void closeDataSet(){}


	@Override
	public boolean isCellEditable(int row, int col) {
		try{
			ImportLicense ilic = (ImportLicense)super.get(row);
			// Rows already applied are read-only in every column.
			if (ilic.isApplied()){
				return false;
			}

			if (col == COL_APPLY){
				return true;
			}
			if (col == COL_HOST){
				LicenseInstance licInst = ilic.getLicenseInstance();
				// The host stays editable only while the row has no license instance or that
				// instance has no basic ID.
				if ((licInst == null) || (licInst.getBasicID() == null)){

					// We allow the editing of the host name even if a license instance has
					// been formed.

					return true;
				}
				return false;
			}
		}catch(Exception ex){
			// After a failure the check falls through to the superclass answer, as it does for
			// every column other than apply and host.
			logger.error("Failed edit checking row: " + row + ", column: " + col + ".", ex);
		}

		return super.isCellEditable(row, col);
	}


	@Override
	public void setValueAt(Object value, int row, int column) {
		ImportLicense ilic = null;
        try{
        	ilic = (ImportLicense)super.get(row);
        }catch(Exception ex){
			logger.error("Error update object at row: " + row + ", column: " + column + ".", ex);
		}

		// A null value is always passed to the superclass, whatever the column.
		if (value == null){
			super.setValueAt(value, row, column);
		}else{
			switch(column){
				// The apply column takes only a Boolean, and any other type throws a
				// RuntimeException; firing the update makes the table repaint that cell.
				case COL_APPLY:
					if (value instanceof Boolean){
						ilic.setApplyCode(((Boolean)value).booleanValue());
						fireTableCellUpdated(row, column);
					}else{
						throw new RuntimeException("'Apply' value must be a Boolean.");
					}
					break;
				case COL_HOST:
					if (value instanceof String){
						// The host name is written directly into the ImportLicense, so the edit
						// reaches the object held by the producer's data set.
						ilic.setHostName((String)value);
						fireTableCellUpdated(row, column);
					}else{
						throw new RuntimeException("'Host' value must be a String.");
					}
					break;
				default:
					super.setValueAt(value, row, column);
			}
		}
	}

}
