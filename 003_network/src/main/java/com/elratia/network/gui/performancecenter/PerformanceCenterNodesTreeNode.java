/*
 * Heading node labelled with the localized nodes text; getName returns that String user object
 * instead of reading a proxy.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.util.ResourceBundleHandler;

public class PerformanceCenterNodesTreeNode extends PerformanceCenterNodeTreeNode
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterNodesTreeNode.class);

	public PerformanceCenterNodesTreeNode()
	{
		setUserObject(rbh.getText("nodes"));
	}

	@Override
	public String getName()
	{
		return (String) getUserObject();
	}

}
