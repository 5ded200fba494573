package com.elratia.common.client.network;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the node finder's tree: hosts under the root, and each host's nodes under it. A host
 * without nodes still shows as a folder, not as a leaf.
 */
public class NodeFinderTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		// Values that are not DefaultMutableTreeNode keep the leaf flag the tree passed in.
		boolean isNode = leaf;
		if (value instanceof DefaultMutableTreeNode)
			isNode = ((DefaultMutableTreeNode) value).getLevel() >= 2;
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, isNode, row, hasFocus);
	}
}
