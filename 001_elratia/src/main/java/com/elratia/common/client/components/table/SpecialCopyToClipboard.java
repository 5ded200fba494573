package com.elratia.common.client.components.table;

/**
 * A table model that gives its own text for a cell when rows are copied to the clipboard or
 * written to a report, instead of the cell's value.
 */
public interface SpecialCopyToClipboard
{
	/**
	 * Called for each copied cell; the returned text replaces the value's text.
	 */
	public String getClipboardTextAt(int row, int column);
}
