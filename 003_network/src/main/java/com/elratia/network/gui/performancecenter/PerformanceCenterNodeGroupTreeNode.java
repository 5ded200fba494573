/*
 * Tree node for a node group that can collect the proxies of its child nodes.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.core.busobj.Proxy;

public class PerformanceCenterNodeGroupTreeNode extends PerformanceCenterNodeTreeNode
{
	public PerformanceCenterNodeGroupTreeNode(ConnectionInfo connectionInfo)
	{
		super(connectionInfo);
	}

	/** get an array of Proxies for my children */
	public Proxy[] getChildProxies()
	{
		if (getChildCount() == 0)
		{
			return null;
		}

		Proxy[] childObjects = new Proxy[getChildCount()];

		// The array is as long as the child count and keeps child positions, so a child that is
		// not both connected and supported leaves a null at its index. Every child must be a
		// PerformanceCenterNodeTreeNode holding a PerformanceCenterTreeTableObject.
		for (int i = 0; i < getChildCount(); i++)
		{
			PerformanceCenterNodeTreeNode performanceCenterNodeTreeNode = (PerformanceCenterNodeTreeNode) this.getChildAt(i);
			if (performanceCenterNodeTreeNode.isConnected() && performanceCenterNodeTreeNode.isSupported())
			{
				childObjects[i] = ((PerformanceCenterTreeTableObject) performanceCenterNodeTreeNode.getUserObject()).getProxy();
			}
		}

		return childObjects;
	}

}
