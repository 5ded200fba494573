package com.elratia.common.client.components.table;

/**
 * A table model whose leading columns hold no data (such as the refresh column of a
 * {@link SortableTable}); copies and column layouts skip them.
 */
public interface EmptyFirstColumn
{
	/**
	 * @return the model index of the first column holding data
	 */
	public int getFirstRealColumn();
}
