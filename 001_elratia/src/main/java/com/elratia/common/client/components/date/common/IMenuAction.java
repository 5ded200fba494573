package com.elratia.common.client.components.date.common;

/**
 * An action of a calendar menu item or arrow.
 */
public interface IMenuAction
{
	/**
	 * Runs the action for the point where it was chosen.
	 */
	public void performAction(int x, int y);

	/**
	 * @return the text of the menu item
	 */
	public String getName();
}
