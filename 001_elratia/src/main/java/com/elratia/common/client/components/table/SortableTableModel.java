package com.elratia.common.client.components.table;

import com.elratia.common.core.filter.SortField;

import javax.swing.table.TableModel;

/**
 * A table model whose rows can be sorted by the sort fields of its columns, as chosen in the
 * header of a {@link SortableTable}.
 */
public interface SortableTableModel extends TableModel
{
	/**
	 * @return the sort field of the column, or null when the column does not sort
	 */
	public SortField getSortFieldForColumn(int column);

	/**
	 * Sorts the rows by the given fields, the first one first.
	 */
	public void setSortFields(SortField[] sortFields);

	/**
	 * Releases the data set behind the model.
	 */
	public void closeDataSet();
}
