package com.elratia.common.client.explorer;

import com.elratia.common.core.busobj.BasicIdentifier;

/**
 * A quick view panel of the explorer, filled from the selected node.
 */
public interface QuickViewable
{
	/**
	 * Shows the node's data.
	 * 
	 * @param routingId
	 *            the routing ID of the node's host
	 */
	public void loadData(ExplorerNode exNode, BasicIdentifier routingId);
}
