package com.elratia.common.client.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose children are loaded on demand.
 */
public class ExplorerTreeNode extends DefaultMutableTreeNode
{
	private boolean loaded = false;

	/**
	 * Constructor
	 */
	public ExplorerTreeNode()
	{
		super();
	}

	/**
	 * Constructor
	 */
	public ExplorerTreeNode(Object userObject)
	{
		super(userObject, true);
	}

	/**
	 * Constructor
	 */
	public ExplorerTreeNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}

	/**
	 * Sets that the tree node is loaded.
	 *
	 * @param newValue A boolean value indicating that the tree node is loaded.
	 */
	public void setLoaded(boolean newValue)
	{
		loaded = newValue;
	}

	/**
	 * Gets whether the tree node is loaded
	 *
	 * @return boolean
	 */
	public boolean isLoaded()
	{
		return (this.loaded);
	}

	@Override
	public boolean isLeaf()
	{
		// An unloaded node never counts as a leaf, so the tree shows an expand handle until its
		// children are loaded.
		if (!loaded) { return (false); }

		return (super.isLeaf());
	}
}
