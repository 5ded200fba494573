/*
 * Gathers the ExplorerNode children built for one parent tree node, along with flags saying
 * whether they are bottom-level and whether the list is empty. Callers append nodes in order, then
 * read them back by index, with getCount giving the bound.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExplorerNodeHolder {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ExplorerNodeHolder.class);

	private boolean bottomTreeNode = false;
	/**
	 * This flag is set only by the constructor or the setter and is never derived from nodes, so
	 * it can disagree with getCount().
	 */
	private boolean emptyList = false;
	private DefaultMutableTreeNode parent = null;
	private ArrayList<ExplorerNode> nodes = new ArrayList<ExplorerNode>();

	public ExplorerNodeHolder() {

	}

	public ExplorerNodeHolder(DefaultMutableTreeNode parent, boolean bottomTreeNode, boolean emptyList) {
		this();
		// The localized label names the parent argument for ValidationHelper's null check.
		ValidationHelper.checkForNull(rbh.getText("parent_node"), parent);
		this.parent = parent;
		this.bottomTreeNode = bottomTreeNode;
		this.emptyList = emptyList;
	}

	public int getCount() {
		return nodes.size();
	}

	public ExplorerNode getNode(int index) {
		// The index must be in 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
		return nodes.get(index);
	}

	public void addExplorerNode(ExplorerNode node) {
		// The list accepts nulls and duplicates and keeps insertion order.
		nodes.add(node);
	}

	public boolean isBottomTreeNode() {
		return bottomTreeNode;
	}

	public void setBottomTreeNode(boolean bottomTreeNode) {
		this.bottomTreeNode = bottomTreeNode;
	}

	public void setEmptyList(boolean emptyList) {
		this.emptyList = emptyList;
	}

	public boolean isEmptyList() {
		return emptyList;
	}

	public DefaultMutableTreeNode getParent() {
		return parent;
	}

	public void setParent(DefaultMutableTreeNode parent) {
		this.parent = parent;
	}
}
