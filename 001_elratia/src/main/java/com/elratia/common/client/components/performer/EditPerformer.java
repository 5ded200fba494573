package com.elratia.common.client.components.performer;

import java.awt.Window;

/**
 * Edits one row object of an ordered table, usually in a dialog over the table's window.
 */
public interface EditPerformer
{
	/**
	 * @return the edited object, or null when the edit was cancelled
	 */
	public Object doEdit(Window parent, Object data);
}
