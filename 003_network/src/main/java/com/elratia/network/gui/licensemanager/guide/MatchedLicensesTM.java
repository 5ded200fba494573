/*
 * Presents each ImportLicense row as six columns: an apply checkbox, system, product, the imported
 * and current license status, and the hardware key with its ASP group. getValueForColumn turns
 * each license into the value that column's renderer shows, and getColumnDefinition pairs each
 * column with its header text, width and renderer. The apply column is the only cell this model
 * edits itself: setValueAt writes the Boolean back into the license's apply flag, and
 * isCellEditable locks rows that are already applied. Sorting is fixed at one ascending field per
 * column, and setSortFields ignores any change.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.gui.licensemanager.ApplyCellRenderer;
import com.elratia.network.gui.licensemanager.LicenseTypeObject;
import com.elratia.network.gui.licensemanager.LicenseTypeRenderer;
import com.elratia.network.gui.licensemanager.SystemNameObject;
import com.elratia.network.gui.licensemanager.SystemNameRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MatchedLicensesTM extends DataSetTableModel implements SortableTableModel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MatchedLicensesTM.class.getName());
	private static Logger logger = LogManager.getLogger(MatchedLicensesTM.class);

	/**
	 * Must equal the number of COL_ constants, which run 0 to 5, because getColumnCount reports
	 * this value to the table.
	 */
	private static final int columnCount = 6;
	public static final int COL_APPLY = 0;
	public static final int COL_SYSTEM = 1;
	public static final int COL_PRODUCT = 2;
	public static final int COL_IMPORT_STATUS = 3;
	public static final int COL_CURRENT_STATUS = 4;
	public static final int COL_HARDWARE_KEY = 5;

	public MatchedLicensesTM() {
		super();
	}

	/**
	 * Returns null for an index outside 0 to 5. Each defined column gets its header from the
	 * resource bundle, a fixed width in the second argument, and for most columns a renderer.
	 */
	public ColumnDefinition getColumnDefinition(int column) {
		ColumnDefinition colDef = null;

		switch (column) {
			case COL_APPLY:
			colDef = new ColumnDefinition(rbh.getText("apply"), 70, true, new ApplyCellRenderer());
			break;

			case COL_SYSTEM:
			colDef = new ColumnDefinition(rbh.getText("system"), 100, true, new SystemNameRenderer());
			break;

			case COL_PRODUCT:
			colDef = new ColumnDefinition(rbh.getText("product"), 150, true);
			break;

			case COL_IMPORT_STATUS:
			colDef = new ColumnDefinition(rbh.getText("new_license"), 150, true, new LicenseTypeRenderer());
			break;

			case COL_CURRENT_STATUS:
			colDef = new ColumnDefinition(rbh.getText("current_license"), 150, true, new LicenseTypeRenderer());
			break;

			case COL_HARDWARE_KEY:
			colDef = new ColumnDefinition(rbh.getText("serial_number"), 200, true);
			break;

			default:
				break;
		}

		return colDef;
	}

	/**
	 * The apply column is declared Boolean so the table offers a checkbox for it. Every other
	 * column uses the type the superclass gives.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case COL_APPLY:
			return Boolean.class;

			default:
			return super.getColumnClass(columnIndex);
		}
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * A null row object gives an empty string in every column. Otherwise obj must be an
	 * ImportLicense, or the cast throws.
	 */
	public Object getValueForColumn(Object obj, int col) {
		if (obj == null) {
			return "";
		}

		ImportLicense importLicense = (ImportLicense)obj;
		LicenseInstance licInst = importLicense.getLicenseInstance();

		switch (col) {
			case COL_APPLY: {
				// Once a license is applied this column holds localized text instead of a Boolean.
				// isCellEditable stops such a row from being edited as a checkbox.
				if (importLicense.isApplied()) {
					return rbh.getText("applied");
				} else {
					return importLicense.isApplyCode();
				}
			}

			case COL_SYSTEM: {
				SystemNameObject sno = new SystemNameObject();

				// The system cell always uses image index 1. If the license has no instance, the
				// value is left unset.
				sno.setImage(1);

				if (licInst != null) {
					sno.setValue(licInst.getSystemName());
				}

				return sno;
			}

			case COL_PRODUCT: {
				return importLicense.getProductName();
			}

			case COL_IMPORT_STATUS: {
				// License import status object...
				LicenseTypeObject ilto = new LicenseTypeObject();
				ilto.setValue(importLicense.getLicenseTypeText());

				// Maps the imported license type to an image index: type 0 gives 1, type 2 gives
				// 2, type 3 gives 5, and any other type, such as 1, gives 0.
				switch (importLicense.getLicenseType()) {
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
						break;
				}

				return ilto;
			}

			case COL_CURRENT_STATUS: {
				// Current (currently installed) license status object...
				LicenseTypeObject lto = new LicenseTypeObject();

				// This is the same instance as licInst. It is fetched again here only for this
				// column.
				LicenseInstance clic = importLicense.getLicenseInstance();

				if (clic != null) {
					OS400ProductLicense os400Lic = clic.getOS400ProductLicense();

					if (os400Lic != null) {
						lto.setValue(clic.getCurrentTypeText());

						// Maps the installed license's code type to an image index: 1 gives 1, 2
						// gives 2, 6 gives 5. Any other code type gives image 3, and if the stored
						// license code is blank after trimming, the text is replaced by the
						// unlicensed label.
						switch (os400Lic.getCodeType()) {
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
								if (os400Lic.getLicenseCode().trim().length() == 0) {
									lto.setValue(LicenseInstance.TYPETEXT_UNLICENSED);
								}
								lto.setImage(3);
						}

						return lto;
					}
				}

				// Reached when there is no instance or no OS/400 license. The cell then has no
				// text and image 0.
				lto.setImage(0);
                                return lto;
			}

			case COL_HARDWARE_KEY: {
                            // A null ASP group, or one of exactly ten spaces, shows as "*NONE"
                            // after a dash, so key ABC gives "ABC-*NONE". Any other group is
                            // appended with no separator, so key ABC and group G1 give "ABCG1".
                            if(licInst.getASPGroup() == null || Equal.isEqual(licInst.getASPGroup(),"          ")) {
                                return importLicense.getHardwareKey() + "-" + "*NONE";
                            } else {
                                return importLicense.getHardwareKey() + licInst.getASPGroup();
                            }


			}

			default:
				return "? Unknown column: " + col;
		}
	}

	/**
	 * Returns null when the row cannot be fetched or cast, and logs a warning. Callers must check
	 * for null.
	 */
	public ImportLicense getImportLicense(int row) {
		try {
			return (ImportLicense)super.get(row);
		} catch (Exception ex) {
			logger.warn("Data set exception.", ex);
			return null;
		}
	}

	/**
	 * The apply column gives null, so it offers no sort. Every other column sorts ascending on its
	 * own index.
	 */
	public SortField getSortFieldForColumn(int column) {
		switch(column) {
			case COL_APPLY:
			return null;

			case COL_SYSTEM:
			return new GenericSortField(COL_SYSTEM, SortField.SORT_ASCENDING);

			case COL_PRODUCT:
			return new GenericSortField(COL_PRODUCT, SortField.SORT_ASCENDING);

			case COL_IMPORT_STATUS:
			return new GenericSortField(COL_IMPORT_STATUS, SortField.SORT_ASCENDING);

			case COL_CURRENT_STATUS:
			return new GenericSortField(COL_CURRENT_STATUS, SortField.SORT_ASCENDING);

			case COL_HARDWARE_KEY:
			return new GenericSortField(COL_HARDWARE_KEY, SortField.SORT_ASCENDING);

			default:
			return null;
		}
	}

	/**
	 * The sort order is fixed, so any requested fields are dropped with a warning.
	 */
	@Override
	public void setSortFields(SortField[] array) {
		logger.warn("Ignoring sort fields.  They are static.");
	}

	@Override
	public void closeDataSet() {
		// NOP.
	}

	/**
	 * Column 0 is editable only while the row's license is not yet applied. If the row lookup
	 * fails, the error is logged and the cell stays editable. Other columns defer to the
	 * superclass.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) {
			try {
				ImportLicense ilic = (ImportLicense)super.get(row);

				if (!ilic.isApplied()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				logger.error("Failed edit checking row: " + row + ", column: " + col + ".", ex);
				return true;
			}
		}

		return super.isCellEditable(row, col);
	}

	/**
	 * For column 0, a non-Boolean value is rejected by an exception that is caught and logged, so
	 * the license is left unchanged. The cell-updated event still fires in that case, and the cell
	 * repaints from the license's current state.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			try {
				if (!(value instanceof Boolean)) {
					throw new RuntimeException("Update value must be a Boolean.");
				} else {
					ImportLicense ilic = (ImportLicense)super.get(row);

					ilic.setApplyCode((Boolean)value);
				}
			} catch (Exception ex) {
				logger.error("Failed updating row: " + row + ", column: " + column + ".", ex);
			}

			fireTableCellUpdated(row, column);
		} else {
			super.setValueAt(value, row, column);
		}
	}
}
