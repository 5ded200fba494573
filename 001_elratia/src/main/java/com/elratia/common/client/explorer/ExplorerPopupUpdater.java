package com.elratia.common.client.explorer;

/**
 * Hook for adjusting popup menus to the selected node or nodes. Both methods do nothing here, so a
 * subclass must override the variant it needs.
 */
public class ExplorerPopupUpdater {
	/**
	 * Updates the menu for the given explorer node. By default this does
	 * nothing. It must be overridden to perform actions.
	 * 
	 * @param exNode
	 *            ExplorerNode to update the menu from.
	 */
	public void updateMenu(ExplorerNode exNode) {

	}

	/**
	 * Updates the menu for the given list of explorer nodes. By default this
	 * does nothing. It must be overridden to perform actions.
	 * 
	 * @param exNodes
	 *            ExplorerNodes to update the menu from.
	 */
	public void updateMenu(ExplorerNode[] exNodes) {

	}
}
