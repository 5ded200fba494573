package com.elratia.common.client.components.table;

/**
 * Gives the tooltip text of a table cell in place of the table's own tooltip.
 */
public interface ToolTipTextRenderer
{
	/**
	 * @param row
	 *            the view row
	 * @param column
	 *            the view column
	 * @return the tooltip text of the cell
	 */
	public String createTableToolTipText(int row, int column);
}
