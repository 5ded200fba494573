package com.elratia.network.gui.explorer.properties;

import com.elratia.network.core.busobj.Node;

/**
 * A row of the distribution list properties table: a node and whether it belongs to the list.
 */
public class SelectableNode {

	private Node node;

	/**
	 * False by default, so a new row starts outside the list.
	 */
	private boolean selected;

	public SelectableNode() {
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
