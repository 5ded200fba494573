/*
 * Heading node whose user object is the localized node_groups text, which getName returns in place
 * of a proxy name.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.util.ResourceBundleHandler;

public class PerformanceCenterNodeGroupsTreeNode extends PerformanceCenterNodeTreeNode
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterNodeGroupsTreeNode.class);

	public PerformanceCenterNodeGroupsTreeNode()
	{
		setUserObject(rbh.getText("node_groups"));
	}

	@Override
	public String getName()
	{
		return (String) getUserObject();
	}

}
