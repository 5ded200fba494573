/*
 * Read-only holder pairing a configured node with the runtime status text and down-level flag that
 * AttachedNodesDataSetProducer resolved for it.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.network.core.busobj.Node;

public class AttachedNode {
	
	private Node node;
	private String status;
	private boolean isDownlevel;
	
	public AttachedNode(Node node, String status, boolean isDownlevel)
	{
		this.node = node;
		this.status = status;
		this.isDownlevel = isDownlevel;
	}
	
	public Node getNode()
	{
		return node;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public boolean isDownlevel()
	{
		return isDownlevel;
	}
	
}
