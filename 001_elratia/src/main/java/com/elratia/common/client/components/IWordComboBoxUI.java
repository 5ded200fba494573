package com.elratia.common.client.components;

/**
 * What the word combo box UIs of each look and feel share: the renderer that trims long entries.
 */
public interface IWordComboBoxUI
{
	/**
	 * Returns the renderer that draws this combo box's entries.
	 */
	public WordCellRenderer getCellRenderer();
}
