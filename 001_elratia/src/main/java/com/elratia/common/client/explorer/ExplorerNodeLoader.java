package com.elratia.common.client.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds the child nodes of an explorer tree node when it is expanded or refreshed.
 */
public interface ExplorerNodeLoader
{
	/**
	 * @return the children of the parent node, with any messages to show in their place
	 */
	public ExplorerNodeHolder buildList(DefaultMutableTreeNode parentNode);
}
