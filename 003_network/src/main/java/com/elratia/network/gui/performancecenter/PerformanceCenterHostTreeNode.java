/*
 * Tree node for a host connection, named by the connection's system alias, whose last-updated
 * column also reports whether the host is authorized.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;

public class PerformanceCenterHostTreeNode extends PerformanceCenterNodeTreeNode
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterHostTreeNode.class);

	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	private ConnectionInfo connectionInfo;
	/**
	 * Starts false, so a connected, supported host shows the not-authorized message until
	 * setAuthorized(true) is called.
	 */
	private boolean authorized;

	public PerformanceCenterHostTreeNode(ConnectionInfo connectionInfo)
	{
		super(connectionInfo);
		this.connectionInfo = connectionInfo;
	}

	@Override
	public String getName()
	{
		return this.connectionInfo.getSystemAlias();
	}

	public void setAuthorized(boolean authorized)
	{
		this.authorized = authorized;
	}

	public boolean isAuthorized()
	{
		return authorized;
	}

	@Override
	public String getLastUpdated()
	{
		// Checks run in this order. Unlike the base class, a disconnected host shows an empty cell
		// even when a date is held, and the noData flag is not consulted here.
		if (!connected)
		{
			return "";
		}
		else if (!supported)
		{
			return rbh.getStdMsg("performance_metrics_not_supported");
		}
		else if (!authorized)
		{
			return rbh.getStdMsg("performance_metrics_not_authorized");
		}
		else
		{
			return localizedRenderer.doFormat(lastUpdatedDate);
		}
	}

}
