package com.elratia.common.client.explorer;

import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds child nodes from a fixed array, cloning each one so every load gets fresh nodes.
 */
public class StaticNodeLoader implements ExplorerNodeLoader
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StaticNodeLoader.class);
	private boolean emptyList;
	private boolean bottomOfTree;
	private ExplorerNode[] nodes = null;

	/**
	 * Constructor
	 *
	 * @param nodes Array of nodes to be displayed.
	 * @param bottomOfTree True if this loader should load the bottom leaves, False if it loads the trunk.
	 * @param emptyList If true, then no messages will automatically be added to the ExplorerNodeHolder that is returned
	 *            from buildList if it is empty.
	 */
	public StaticNodeLoader(ExplorerNode[] nodes, boolean bottomOfTree, boolean emptyList)
	{
		super();
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("static_nodes"), nodes);
		this.nodes = nodes;
		this.bottomOfTree = bottomOfTree;
		this.emptyList = emptyList;
	}

	/**
	 * This just returns new nodes cloned from all the nodes that were passed in. If one of the clones is not at the
	 * right end of the tree, then its refreshNode is set to the passed in parentNode.
	 */
	@Override
	public ExplorerNodeHolder buildList(DefaultMutableTreeNode parentNode)
	{
		com.elratia.common.core.util.ValidationHelper.checkForNull(rbh.getText("parent_node"), parentNode);

		ExplorerNodeHolder enh = new ExplorerNodeHolder(parentNode, bottomOfTree, emptyList);

		for (int i = 0; i < nodes.length; ++i)
		{
			// Null slots in the array are skipped, not reported.
			if (nodes[i] != null)
			{
				ExplorerNode newNode = (ExplorerNode)nodes[i].clone();
				// If this node isn't for the right end of the tree, then set its refreshNode to the parent node.
				if (!bottomOfTree)
				{
					// Only clones with bottom-node values 0 or 2 refresh through the parent; other
					// values keep their own refresh node.
					if (newNode.getBottomTreeNode() == ExplorerNode.BOTTOM_FALSE || newNode.getBottomTreeNode() == ExplorerNode.BOTTOM_DEFAULT)
					{
						newNode.setRefreshNode(parentNode);
					}
				}
				enh.addExplorerNode(newNode);
			}
		}

		return (enh);
	}
}
