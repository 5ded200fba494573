package com.elratia.common.client.components.table;

import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

/**
 * Is a <code>DataSetTableModel</code> 
 * that has a corresponding <code>ColumnDefnition</code> 
 * for each column. Calls to <code>setValueAt</code>
 * or <code>isCellEditable</code> are short-circuited 
 * based on the state of the <code>allowsCellEdit</code> 
 * property. The <code>getColumnClass</code> method is 
 * based on the provided column definitions.
 * 
 */
public abstract class AbstractColumnDefinitionTableModel extends DataSetTableModel implements ColumnDefinitionTableModel {

	private static final ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(AbstractColumnDefinitionTableModel.class);

	/* Defines the columns in this model: */
	private ColumnDefinition[] cols = null;

	/* Whether the model allows editing of cell values: */
	private boolean allowsCellEdit = false;

	// ///////////////////
	// CONSTRUCTORS
	// ///////////////////
	
	/**
	 * Constructor; requires the <em>column definitions</em> to be loaded.
	 * <em>no other loading methods need be called.</em>
	 * @param cols The list of columns
	 */
	public AbstractColumnDefinitionTableModel(ColumnDefinition[] cols) {
		// Column definitions may not be null. The array is kept as given, not copied.
		ValidationHelper.checkForNull(rbh.getText("column_definitions"), cols);
		this.cols = cols;
	}

	//////////////////////////////////////
	// ColumnDefinitionTableModel METHODS
	//////////////////////////////////////
	
	/**
	 * Gets the <code>ColumnDefinition</code> for the
	 * specified column.
	 * @param column The column index
	 * @return The definition
	 */
	public final ColumnDefinition getColumnDefinition(int column) {
		// The bounds are 0 to length-1 inclusive; an empty array allows no index.
		ValidationHelper.validateBounds(rbh.getText("column"), 0L, cols.length - 1, column);
		return (cols[column]);
	}

	////////////////////////////////
	// TableModel OVERRIDES
	////////////////////////////////
	
	/**
	 * Gets the column count.
	 * @return The column count
	 */
	public final int getColumnCount() {
		return (cols.length);
	}

	/**
	 * Gets the column class.
	 * @param column The column index
	 * @return The column class
	 */
	public final Class<?> getColumnClass(int column) {
		ValidationHelper.validateBounds(rbh.getText("column"), 0L, cols.length - 1, column);
		return ((cols[column]).getColumnClass());
	}

	/**
	 * Determines whether the model allows editing of cell values.
	 * @return <code>true</code> if allows, <code>false</code> otherwise
	 */
	public boolean isAllowsCellEdit() {
		return (allowsCellEdit);
	}

	/**
	 * Sets whether the model allows editing of cell values.
	 * @param bool <code>true</code> if allows, <code>false</code>
	 * otherwise
	 */
	public void setAllowsCellEdit(boolean bool) {
		allowsCellEdit = bool;
	}
	
	/**
	 * Returns <code>false</code> if this model is not 
	 * set to allow editing of cells. If editing is allowed,
	 * this method will delegate the decision of 
	 * whether a cell is editable to the <code>DataSetTableModel</code> 
	 * super-class method by calling its <code>isCellEditable(int,int)</code> 
	 * method.
	 * @param rowIndex The row index
	 * @param columnIndex The column index
	 * @return <code>true</code> if the cell is editable
	 * @see #setAllowsCellEdit
	 */
	public boolean isCellEditable(final int rowIndex, int columnIndex) {
		// Both this flag and the superclass must allow editing; with the flag off, cells are never
		// editable.
		return(this.allowsCellEdit && super.isCellEditable(rowIndex, columnIndex));
	}

	/**
	 * Overrides <code>AbstractTableModel.setValueAt</code>. When 
	 * <code>allowsCellEdit</code> is <code>false</code>, this method
	 * throws <code>IllegalStateException</code>.
	 * @param aValue The value
	 * @param rowIndex The row index
	 * @param columnIndex The column index
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Editing is gated here as well, so callers that ignore isCellEditable still fail when
		// editing is off.
		if (this.allowsCellEdit) {
			super.setValueAt(aValue, rowIndex, columnIndex);
		} else {
			throw(new IllegalStateException(rbh.getText("table_model_not_editable")));
		}
	}
	
	/**
	 * Gets the <code>SortField</code> for the target column.
	 * @param column The column index
	 * @return The sort field
	 */
	public SortField getSortFieldForColumn(int column) {
		return(overrideSortFieldForColumn(column));
	}

	////////////////////////////////
	// PROTECTED METHODS
	////////////////////////////////
	
	/**
	 * Gets the <code>SortField</code> (if any) for the target column,
	 * as supplied by the corresponding <code>ColumnDefinition</code>.
	 * Returns <code>null</code> when the column index is out of range.
	 * @param column The column
	 * @return The field
	 */
	protected SortField overrideSortFieldForColumn(int column) {
		// Unlike getColumnDefinition, an out-of-range column returns null here instead of failing
		// validation.
		if ((column >= 0) && (column < cols.length)) {
			return((cols[column]).getSort());
		} else {
			return(null);
		}
	}

}
