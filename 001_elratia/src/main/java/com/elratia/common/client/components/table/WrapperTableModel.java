package com.elratia.common.client.components.table;

import javax.swing.table.TableModel;

/**
 * A table model that adds leading columns in front of the model it wraps.
 */
public interface WrapperTableModel extends TableModel, EmptyFirstColumn
{
	/**
	 * @return the wrapped model
	 */
	public TableModel getRealModel();
}
