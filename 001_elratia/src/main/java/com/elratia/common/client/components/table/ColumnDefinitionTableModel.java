package com.elratia.common.client.components.table;

/**
 * A table model that describes each of its columns with a {@link ColumnDefinition}.
 */
public interface ColumnDefinitionTableModel
{
	/**
	 * @return the definition of the column, or null when it has none
	 */
	public ColumnDefinition getColumnDefinition(int column);
}
